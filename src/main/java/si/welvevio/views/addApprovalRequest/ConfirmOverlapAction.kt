/*
 * Click handler for the holiday-overlap dialog's confirm choice: it enables holiday override,
 * submits the approval request through the view model, then dismisses the dialog.
 */
package si.welvevio.views.addApprovalRequest

import si.welvevio.views.addRequest.addApprovalRequest.AbsenceOverlappingHolidaysDialog

internal class ConfirmOverlapAction(
    private val activity: AddApprovalRequestActivity,
    private val dialog: AbsenceOverlappingHolidaysDialog
) : () -> Unit {
    override fun invoke() {
        activity.viewModel.setOverrideHolidays(true)
        activity.viewModel.createApprovalRequest()
        dialog.dismiss()
    }
}
