/*
 * Builds the confirmation shown before a bulk action on selected requests: a bold title, a
 * description with the number of selected requests, and Cancel and Confirm text buttons at the
 * end. The dialog state picks the wording. Both buttons act on that same MutableState: Cancel
 * through DismissSelectionDialog, and Confirm through the fragment.
 */
package si.welvevio.views.approvalRequestsAdministration

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import si.welvevio.R
import si.welvevio.models.api.ApprovalRequest

/**
 * Dialog body asking to confirm a bulk approve or reject of the selected requests.
 */
@Composable
internal fun SelectionActionDialogContent(
    selectionDialogState: MutableState<AdministrationFragment.SelectionActionDialog>,
    selectedRequests: State<List<ApprovalRequest>>,
    fragment: AdministrationFragment
) {
    // The background is applied before the padding, so the white fill reaches the column's edges
    // around the 24 dp inset.
    Column(
        modifier = Modifier
            .background(colorResource(R.color.view_white_background))
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Only PendingApprove picks the approve wording; every other state shows the reject
        // wording.
        Text(
            text = if (selectionDialogState.value == AdministrationFragment.SelectionActionDialog.PendingApprove) {
                stringResource(id = R.string.requests_administration_bulk_approve_title)
            } else {
                stringResource(id = R.string.requests_administration_bulk_reject_title)
            },
            color = colorResource(id = R.color.text_dark),
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold
        )

        // The count is read from selectedRequests at composition, so the text follows the
        // selection while the dialog is open; for example, 3 selected requests fill the
        // placeholder with "3".
        Text(
            text = if (selectionDialogState.value == AdministrationFragment.SelectionActionDialog.PendingApprove) {
                // The count is passed as a String, so the resource placeholder must accept a
                // string, for example %s. A %d placeholder would throw when formatted.
                stringResource(id = R.string.requests_administration_bulk_approve_description, selectedRequests.value.size.toString())
            } else {
                stringResource(id = R.string.requests_administration_bulk_reject_description, selectedRequests.value.size.toString())
            },
            color = colorResource(id = R.color.text_dark),
            fontSize = 15.sp,
        )

        // Arrangement.End pushes Cancel and then Confirm to the right edge, with a 24 dp spacer
        // between them.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // The click handler is an object constructed on each recomposition with the dialog
            // state. What Cancel does to that state is decided there, not in the fragment.
            Text(
                text = stringResource(id = R.string.cancel),
                modifier = Modifier.clickable(onClick = DismissSelectionDialog(selectionDialogState)),
                color = colorResource(id = R.color.blue),
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium
            )

            Spacer(modifier = Modifier.width(24.dp))

            // Only Confirm involves the fragment. A plain clickable adds no minimum touch size, so
            // the tap target is the text's own bounds.
            Text(
                text = stringResource(id = R.string.confirm),
                modifier = Modifier.clickable {
                    // Passes the MutableState itself, not its value, so the fragment can read
                    // which action was chosen and update the state.
                    fragment.onSelectionActionConfirmed(selectionDialogState)
                },
                color = colorResource(id = R.color.blue),
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
