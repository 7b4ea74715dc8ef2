/*
 * Builds a listener that holds the picked minute until the hours dialog is confirmed.
 */
package si.welvevio.views.addRequest.addAdjustment

import androidx.compose.runtime.MutableState

internal fun minutesChanged(selectedMinutes: MutableState<Int>): (Int) -> Unit
{
    return {
        selectedMinutes.value = it
    }
}
