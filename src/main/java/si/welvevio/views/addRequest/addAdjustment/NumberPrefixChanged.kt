/*
 * Builds a prefix listener that updates the given state first and then forwards the value to the
 * caller's callback.
 */
package si.welvevio.views.addRequest.addAdjustment

import androidx.compose.runtime.MutableState

internal fun numberPrefixChanged(onPrefixChange: (String) -> Unit, state: MutableState<String>): (String) -> Unit
{
    return {
        state.value = it
        onPrefixChange(it)
    }
}
