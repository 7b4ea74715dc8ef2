/*
 * Confirm callback for the selection dialog: runs the view model's accept or reject of selected
 * requests, chosen by the pending dialog state, then hides the dialog.
 */
package si.welvevio.views.approvalRequestsAdministration

import androidx.compose.runtime.MutableState
import si.welvevio.views.approvalRequestsAdministration.AdministrationFragment.SelectionActionDialog

internal class ConfirmSelectionDialogAction(
	val fragment: AdministrationFragment,
	val state: MutableState<SelectionActionDialog>
) : () -> Unit {
	override fun invoke() {
		if (state.selectionDialog() == SelectionActionDialog.PendingApprove) {
			fragment.viewModel.acceptSelectedRequests()
		} else if (state.selectionDialog() == SelectionActionDialog.PendingReject) {
			fragment.viewModel.rejectSelectedRequests()
		}

		// The reset runs in every case, so a state matching neither branch only closes the dialog.
		state.setSelectionDialog(SelectionActionDialog.Hidden)
	}
}
