/*
 * Confirm handler for the value-in-days dialog that sends the selected prefix and the typed value
 * to the view model, then hides the dialog.
 */
package si.welvevio.views.addApprovalRequest

import androidx.compose.runtime.MutableState
import kotlin.text.toDoubleOrNull

internal class EnterValueInDaysConfirm(
    private val activity: AddApprovalRequestActivity,
    private val isShowingState: MutableState<Boolean>,
    private val selectedPrefix: MutableState<String>,
    private val inputValue: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        activity.viewModel.setValue(
            selectedPrefix.value,
            inputValue.value.toDoubleOrNull()
        )

        isShowingState.value = false
    }
}
