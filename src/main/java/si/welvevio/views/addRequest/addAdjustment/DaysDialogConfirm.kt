/*
 * Builds the days dialog's confirm handler, which sends the chosen prefix and typed value to the
 * view model and then hides the dialog.
 */
package si.welvevio.views.addRequest.addAdjustment

import androidx.compose.runtime.MutableState

internal fun daysDialogConfirm(
    fragment: AddAdjustmentFragment,
    isShowingState: MutableState<Boolean>,
    selectedPrefix: MutableState<String>,
    inputValue: MutableState<String>
): () -> Unit
{
    return {
        // Text that does not parse as a number, such as an empty field, is passed as null.
        fragment.viewModel.setValue(selectedPrefix.value, inputValue.value.toDoubleOrNull())
        isShowingState.value = false
    }
}
