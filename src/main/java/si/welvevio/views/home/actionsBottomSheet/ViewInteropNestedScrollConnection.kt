package si.welvevio.views.home.actionsBottomSheet

import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Velocity
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.ViewCompat
import kotlin.LazyThreadSafetyMode
import kotlin.math.abs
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

/**
 * The connection for a Compose scroller hosted in [view], kept for as long as the view stays the same.
 */
@Composable
fun rememberViewInteropNestedScrollConnection(view: View = LocalView.current): NestedScrollConnection =
    remember(view) { ViewInteropNestedScrollConnection(view) }

/**
 * The axes a scroll by [offset] moves along; a component under half a pixel doesn't count.
 */
private fun guessScrollAxis(offset: Offset): Int {
    var axes = ViewCompat.SCROLL_AXIS_NONE
    if (abs(offset.x) >= 0.5f) axes = axes or ViewCompat.SCROLL_AXIS_HORIZONTAL
    if (abs(offset.y) >= 0.5f) axes = axes or ViewCompat.SCROLL_AXIS_VERTICAL
    return axes
}

/**
 * A finger drag is a touch scroll for the View system; flings and other sources are not.
 */
private fun NestedScrollSource.toViewType(): Int =
    if (this == NestedScrollSource.UserInput) ViewCompat.TYPE_TOUCH else ViewCompat.TYPE_NON_TOUCH

/**
 * What the View parent consumed, back in Compose's sign and never more than [available] on each axis.
 */
private fun IntArray.toOffset(available: Offset): Offset {
    val x = (this[0] * -1f).let { if (available.x >= 0) it.coerceAtMost(available.x) else it.coerceAtLeast(available.x) }
    val y = (this[1] * -1f).let { if (available.y >= 0) it.coerceAtMost(available.y) else it.coerceAtLeast(available.y) }
    return Offset(x, y)
}
