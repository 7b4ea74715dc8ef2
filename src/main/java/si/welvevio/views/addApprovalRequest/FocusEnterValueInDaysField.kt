/*
 * Posts a focus request for the given FocusRequester to a Handler, to run after a 200 ms delay.
 */
package si.welvevio.views.addApprovalRequest

import android.os.Handler
import androidx.compose.ui.focus.FocusRequester

internal suspend fun focusEnterValueInDaysField(focusRequester: FocusRequester) {
    Handler().postDelayed(
        {
            focusRequester.requestFocus()
        }, 200L
    )
}
