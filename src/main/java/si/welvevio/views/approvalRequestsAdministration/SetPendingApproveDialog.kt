/*
 * Callback that opens the selection dialog in approve mode. ConfirmSelectionDialogAction later
 * reads this state to accept the selected requests.
 */
package si.welvevio.views.approvalRequestsAdministration

import androidx.compose.runtime.MutableState
import si.welvevio.views.approvalRequestsAdministration.AdministrationFragment.SelectionActionDialog

internal class SetPendingApproveDialog(
	val state: MutableState<SelectionActionDialog>
) : () -> Unit {
	override fun invoke() = state.setSelectionDialog(SelectionActionDialog.PendingApprove)
}
