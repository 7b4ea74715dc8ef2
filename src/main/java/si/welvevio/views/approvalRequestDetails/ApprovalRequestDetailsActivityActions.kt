/*
 * Draws the delete action for the approval request details screen. When the view model allows
 * deletion, an icon button asks the activity to show its deletion confirmation dialog. Otherwise a
 * fixed-width spacer takes its place.
 */
package si.welvevio.views.approvalRequestDetails

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class ApprovalRequestDetailsActivityActions(private val activity: ApprovalRequestDetailsActivity){
    @Composable
    fun RowScope.Content(){
        // showDeleteButton is computed again on each call, so it reflects the request and admin
        // mode at the time this composes.
        if (activity.viewModel.showDeleteButton) {
            IconButton(
                onClick = {
                    activity.showDeletionConfirmationDialog()
                }
            ) {
                Icon(
                    imageVector = Icons.Default.MoreVert,
                    contentDescription = "Delete"
                )
            }
        } else {
            // Fills 64dp of the row in place of the hidden button.
            Spacer(modifier = Modifier.width(64.dp))
        }
    }
}
