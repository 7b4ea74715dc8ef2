/*
 * Builds a listener that keeps the days dialog's raw text, which is parsed only on confirm.
 */
package si.welvevio.views.addRequest.addAdjustment

import androidx.compose.runtime.MutableState

internal fun daysInputChanged(inputValue: MutableState<String>): (String) -> Unit
{
    return {
        inputValue.value = it
    }
}
