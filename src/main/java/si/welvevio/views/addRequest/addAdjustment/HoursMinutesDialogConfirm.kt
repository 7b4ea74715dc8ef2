/*
 * Builds the hours and minutes dialog's confirm handler, which sends the held prefix, hour and
 * minute to the view model and then hides the dialog.
 */
package si.welvevio.views.addRequest.addAdjustment

import androidx.compose.runtime.MutableState

internal fun hoursMinutesDialogConfirm(
    fragment: AddAdjustmentFragment,
    isShowingState: MutableState<Boolean>,
    selectedPrefix: MutableState<String>,
    selectedHours: MutableState<Int>,
    selectedMinutes: MutableState<Int>
): () -> Unit
{
    return {
        fragment.viewModel.setValue(selectedPrefix.value, selectedHours.value, selectedMinutes.value)
        isShowingState.value = false
    }
}
