/*
 * Overrides only the distance calculation of LinearSmoothScroller, so a smooth scroll ends with
 * the target centred.
 */
package si.welvevio.views.timelines

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Smooth-scrolls a RecyclerView until the target row sits in the middle of the list.
 */
class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {

    /**
     * Box centre minus view centre. For example, a box 0..1000 and a view at 1200..1300 give 500 -
     * 1250 = -750, which moves the row 750 px back.
     */
    override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int =
        (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
}
