/*
 * Confirm handler for the hours-and-minutes dialog that sends the selected prefix, hours and
 * minutes from Compose state to the view model, then hides the dialog.
 */
package si.welvevio.views.addApprovalRequest

import androidx.compose.runtime.MutableState

internal class HoursMinutesConfirm(
    private val activity: AddApprovalRequestActivity,
    private val isShowingState: MutableState<Boolean>,
    private val selectedPrefix: MutableState<String>,
    private val selectedHours: MutableState<Int>,
    private val selectedMinutes: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        activity.viewModel.setValue(
            selectedPrefix.value,
            selectedHours.value,
            selectedMinutes.value
        )
        // The dialog is hidden only after setValue returns.
        isShowingState.value = false
    }
}
