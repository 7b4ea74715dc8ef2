/*
 * Appends fixed-size blank views to a linear layout as spacers, converting dp to pixels; the cross
 * dimension is always 1 dp.
 */
package si.welvevio.extensions

import android.view.View
import android.widget.LinearLayout

import si.welvevio.helpers.dpToPx

fun LinearLayout.addVerticalSpacer(heightDp: Double) {
    val spacer = View(context)
    // addView gives the child default LinearLayout.LayoutParams, which the cast below depends on;
    // casting before adding the view would fail.
    addView(spacer)
    val layoutParams = (spacer.layoutParams as LinearLayout.LayoutParams).apply {
        height = dpToPx(context, heightDp)
        width = dpToPx(context, 1.0)
    }
    // Assigning the params back makes the layout pick up the new size.
    spacer.layoutParams = layoutParams
}

fun LinearLayout.addHorizontalSpacer(widthDp: Double) {
    val spacer = View(context)
    addView(spacer)
    val layoutParams = (spacer.layoutParams as LinearLayout.LayoutParams).apply {
        width = dpToPx(context, widthDp)
        height = dpToPx(context, 1.0)
    }
    spacer.layoutParams = layoutParams
}
