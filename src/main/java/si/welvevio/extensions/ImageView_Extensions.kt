/*
 * Tints an image view with a color resource by applying it as a single-color tint list for every
 * state.
 */
package si.welvevio.extensions

import android.content.res.ColorStateList
import android.widget.ImageView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun ImageView.setTint(@ColorRes colorRes: Int) {
    imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, colorRes))
}
