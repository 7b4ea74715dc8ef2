package si.welvevio.views.home.actionsBottomSheet

import android.view.View
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.ViewCompat
import kotlin.LazyThreadSafetyMode
import kotlin.math.ceil
import kotlin.math.floor

/**
 * This class allows nested Android Views to dispatch NestedScroll.
 */
class ViewInteropNestedScrollConnection(
    private val view: View
) : NestedScrollConnection {
    /**
     * Shared output buffer for consumed deltas, zeroed before each dispatch.
     */
    private val tmpArray by lazy(LazyThreadSafetyMode.NONE) { IntArray(2) }
    private val viewHelper by lazy(LazyThreadSafetyMode.NONE) {
        NestedScrollingChildHelper(view).apply { isNestedScrollingEnabled = true }
    }

    init {
        // The view must allow nested scrolling, or parents never receive the dispatched events.
        ViewCompat.setNestedScrollingEnabled(view, true)
    }

    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        // Without a cooperating parent, nothing is consumed. Rounding away from zero then negating
        // maps 2.3 to -3 and -2.3 to 3.
        return if (viewHelper.startNestedScroll(guessScrollAxis(available), source.toViewType())) {
            tmpArray.fill(0)

            // Offsets are rounded away from zero and negated before dispatching to the View system
            viewHelper.dispatchNestedPreScroll(
                (if (available.x >= 0) ceil(available.x) else floor(available.x)).toInt() * -1,
                (if (available.y >= 0) ceil(available.y) else floor(available.y)).toInt() * -1,
                tmpArray,
                null,
                source.toViewType()
            )
            // The buffer holds what the parent took in view coordinates.
            tmpArray.toOffset(available)
        } else {
            Offset.Zero
        }
    }

    override fun onPostScroll(
        consumed: Offset,
        available: Offset,
        source: NestedScrollSource
    ): Offset {
        // A nested scroll is started again here in case pre-scroll found no parent.
        return if (viewHelper.startNestedScroll(guessScrollAxis(available), source.toViewType())) {
            tmpArray.fill(0)

            // Offsets are rounded away from zero and negated before dispatching to the View system
            viewHelper.dispatchNestedScroll(
                (if (consumed.x >= 0) ceil(consumed.x) else floor(consumed.x)).toInt() * -1,
                (if (consumed.y >= 0) ceil(consumed.y) else floor(consumed.y)).toInt() * -1,
                (if (available.x >= 0) ceil(available.x) else floor(available.x)).toInt() * -1,
                (if (available.y >= 0) ceil(available.y) else floor(available.y)).toInt() * -1,
                null,
                source.toViewType(),
                tmpArray
            )
            tmpArray.toOffset(available)
        } else {
            Offset.Zero
        }
    }

    override suspend fun onPreFling(available: Velocity): Velocity {
        // Velocities are negated before dispatching to the View system
        val consumed =
            viewHelper.dispatchNestedPreFling(
                available.x * -1,
                available.y * -1
            ) ||
                    viewHelper.dispatchNestedFling(available.x * -1, available.y * -1, true)

        // Only one scroll type is stopped, and touch is checked first.
        if (viewHelper.hasNestedScrollingParent(ViewCompat.TYPE_TOUCH)) {
            viewHelper.stopNestedScroll(ViewCompat.TYPE_TOUCH)
        } else if (viewHelper.hasNestedScrollingParent(ViewCompat.TYPE_NON_TOUCH)) {
            viewHelper.stopNestedScroll(ViewCompat.TYPE_NON_TOUCH)
        }

        // Velocity is either fully consumed or not consumed at all; partial amounts are never
        // reported.
        return if (consumed) available else Velocity.Zero
    }
}
