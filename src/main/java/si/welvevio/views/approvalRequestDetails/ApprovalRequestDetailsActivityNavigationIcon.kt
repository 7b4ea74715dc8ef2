/*
 * Draws a back-arrow icon button. Tapping it calls finish() on the passed activity, which closes
 * the screen. The "Back" content description is the label read by accessibility services.
 */
package si.welvevio.views.approvalRequestDetails

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable

class ApprovalRequestDetailsActivityNavigationIcon(private val activity: ApprovalRequestDetailsActivity){
    @Composable
    fun Content(){
        IconButton(onClick = { activity.finish() }) {
            Icon(
                imageVector = Icons.Default.ArrowBack,
                contentDescription = "Back"
            )
        }
    }
}
