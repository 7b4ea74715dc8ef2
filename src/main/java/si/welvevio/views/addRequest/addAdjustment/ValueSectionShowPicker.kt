/*
 * Builds a click handler that shows the value picker by setting its visibility state to true.
 */
package si.welvevio.views.addRequest.addAdjustment

import androidx.compose.runtime.MutableState

internal fun valueSectionShowPicker(isShowingValuePicker: MutableState<Boolean>): () -> Unit
{
    return {
        isShowingValuePicker.value = true
    }
}
