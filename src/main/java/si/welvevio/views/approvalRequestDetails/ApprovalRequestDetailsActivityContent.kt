/*
 * Renders the details screen body by delegating to the activity's MainView composable.
 */
package si.welvevio.views.approvalRequestDetails

import androidx.compose.runtime.Composable

class ApprovalRequestDetailsActivityContent(private val activity: ApprovalRequestDetailsActivity){
    @Composable
    fun Content(){
        activity.MainView()
    }
}
