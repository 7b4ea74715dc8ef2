/*
 * Builds a listener that holds the picked hour until the dialog is confirmed.
 */
package si.welvevio.views.addRequest.addAdjustment

import androidx.compose.runtime.MutableState

internal fun hoursChanged(selectedHours: MutableState<Int>): (Int) -> Unit
{
    return {
        selectedHours.value = it
    }
}
