/*
 * Callback that sets the selection dialog state to Hidden, the same as DismissSelectionDialog,
 * running no request action.
 */
package si.welvevio.views.approvalRequestsAdministration

import androidx.compose.runtime.MutableState
import si.welvevio.views.approvalRequestsAdministration.AdministrationFragment.SelectionActionDialog

internal class HideSelectionDialog(
	val state: MutableState<SelectionActionDialog>
) : () -> Unit {
	override fun invoke() = state.setSelectionDialog(SelectionActionDialog.Hidden)
}
