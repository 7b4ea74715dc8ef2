/*
 * Click handler for the holiday-overlap dialog's decline choice: it disables holiday override,
 * still submits the approval request, then dismisses the dialog.
 */
package si.welvevio.views.addApprovalRequest

import si.welvevio.views.addRequest.addApprovalRequest.AbsenceOverlappingHolidaysDialog

internal class DeclineOverlapAction(
    private val activity: AddApprovalRequestActivity,
    private val dialog: AbsenceOverlappingHolidaysDialog
) : () -> Unit {
    override fun invoke() {
        activity.viewModel.setOverrideHolidays(false)
        activity.viewModel.createApprovalRequest()
        dialog.dismiss()
    }
}
