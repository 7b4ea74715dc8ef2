/*
 * Action that only sets isShowingValuePicker to true; nothing here sets it back to false.
 */
package si.welvevio.views.addApprovalRequest

import androidx.compose.runtime.MutableState

internal class ShowValuePickerAction(private val isShowingValuePicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { isShowingValuePicker.value = true }
}
