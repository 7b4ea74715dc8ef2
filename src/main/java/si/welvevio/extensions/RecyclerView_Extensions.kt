/*
 * Smoothly scrolls a RecyclerView to an adapter position and snaps it to the chosen edge, using
 * the same snap mode on both axes.
 */
package si.welvevio.extensions

import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.smoothSnapToPosition(position: Int, snapMode: Int = LinearSmoothScroller.SNAP_TO_START) {
    val smoothScroller = object : LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference(): Int {
            return snapMode
        }

        override fun getHorizontalSnapPreference(): Int {
            return snapMode
        }
    }
    smoothScroller.targetPosition = position
    try {
        // Without a layout manager nothing scrolls, and any exception from starting the scroll is
        // swallowed, so the list stays where it is.
        layoutManager?.startSmoothScroll(smoothScroller)
    } catch (e: Exception){} // proceed silently
}
