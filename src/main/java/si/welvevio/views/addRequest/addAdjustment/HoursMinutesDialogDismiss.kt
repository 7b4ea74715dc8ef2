/*
 * Builds a dismiss handler that closes the hours and minutes dialog without sending anything.
 */
package si.welvevio.views.addRequest.addAdjustment

import androidx.compose.runtime.MutableState

internal fun hoursMinutesDialogDismiss(isShowingState: MutableState<Boolean>): () -> Unit
{
    return {
        isShowingState.value = false
    }
}
