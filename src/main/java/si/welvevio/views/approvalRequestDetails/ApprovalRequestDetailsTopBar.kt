/*
 * Composable pieces of the approval-request details top bar: a navigation icon built from the
 * activity, and an action slot that holds either a delete button or an equal-width placeholder.
 */
package si.welvevio.views.approvalRequestDetails

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The top bar's back button, which closes the details screen.
 */
@Composable
internal fun topBarNavigationIcon(activity: ApprovalRequestDetailsActivity) {
    ApprovalRequestDetailsActivityNavigationIcon(activity).Content()
}

/**
 * The top bar's delete action; when it is hidden, a 64 dp spacer takes its place in the row.
 */
@Composable
internal fun topBarActions(
    activity: ApprovalRequestDetailsActivity,
    deleteVisible: Boolean,
    deleteEnabled: Boolean,
    onDelete: () -> Unit,
) {
    if (deleteVisible) {
        // With enabled false, the button stays visible but ignores taps.
        IconButton(
            onClick = onDelete,
            enabled = deleteEnabled,
            content = ComposableSingletonsApprovalRequestDetailsActivity.deleteIcon,
        )
    } else {
        // The 64 dp matches the width given to the delete icon, so the row keeps its layout when
        // delete is hidden.
        Spacer(modifier = Modifier.width(64.dp))
    }
}
