/*
 * Dismiss handler that hides the hours-and-minutes dialog and discards the picked values by not
 * sending them.
 */
package si.welvevio.views.addApprovalRequest

import androidx.compose.runtime.MutableState

internal class HoursMinutesDismiss(
    private val isShowingState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isShowingState.value = false
    }
}
