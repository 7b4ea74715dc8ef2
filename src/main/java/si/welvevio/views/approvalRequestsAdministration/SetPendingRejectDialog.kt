/*
 * Callback that opens the selection dialog in reject mode. ConfirmSelectionDialogAction later
 * reads this state to reject the selected requests.
 */
package si.welvevio.views.approvalRequestsAdministration

import androidx.compose.runtime.MutableState
import si.welvevio.views.approvalRequestsAdministration.AdministrationFragment.SelectionActionDialog

internal class SetPendingRejectDialog(
	val state: MutableState<SelectionActionDialog>
) : () -> Unit {
	override fun invoke() = state.setSelectionDialog(SelectionActionDialog.PendingReject)
}
