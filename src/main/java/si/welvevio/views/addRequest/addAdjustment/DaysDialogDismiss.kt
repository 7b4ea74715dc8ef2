/*
 * Builds a dismiss handler that hides the days dialog without sending anything.
 */
package si.welvevio.views.addRequest.addAdjustment

import androidx.compose.runtime.MutableState

internal fun daysDialogDismiss(isShowingState: MutableState<Boolean>): () -> Unit
{
    return {
        isShowingState.value = false
    }
}
