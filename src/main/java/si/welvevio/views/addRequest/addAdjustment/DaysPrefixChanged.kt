/*
 * Builds a listener that holds the days dialog's chosen prefix until confirm.
 */
package si.welvevio.views.addRequest.addAdjustment

import androidx.compose.runtime.MutableState

internal fun daysPrefixChanged(selectedPrefix: MutableState<String>): (String) -> Unit
{
    return {
        selectedPrefix.value = it
    }
}
