/*
 * Moves a ViewPager one page back or forward with a smooth scroll, clamping the target index.
 */
package si.welvevio.extensions

import androidx.viewpager.widget.ViewPager

fun ViewPager.swipeBackward() {
    setCurrentItem(Math.max(0, currentItem - 1), true)
}

fun ViewPager.swipeForward() {
    setCurrentItem(Math.min(adapter?.count ?: 0, currentItem + 1), true)
}
