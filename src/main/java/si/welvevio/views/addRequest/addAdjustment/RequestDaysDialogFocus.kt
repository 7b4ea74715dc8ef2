/*
 * Builds a suspend block that schedules a focus request on an Android Handler and returns at once.
 */
package si.welvevio.views.addRequest.addAdjustment

import android.os.Handler
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal fun requestDaysDialogFocus(focusRequester: FocusRequester): suspend CoroutineScope.() -> Unit
{
    return {
        // Focus is requested 200 ms later
        Handler().postDelayed({
            focusRequester.requestFocus()
        }, 200L)
    }
}
