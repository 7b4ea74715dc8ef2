/*
 * Dismiss handler that only clears the visibility flag, hiding the dialog without calling the view
 * model.
 */
package si.welvevio.views.addApprovalRequest

import androidx.compose.runtime.MutableState

internal class EnterValueInDaysDismiss(
    private val isShowingState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isShowingState.value = false
    }
}
