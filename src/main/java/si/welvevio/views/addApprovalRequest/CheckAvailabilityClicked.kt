/*
 * Click handler with no arguments that asks the activity's view model to run its approval request
 * availability check.
 */
package si.welvevio.views.addApprovalRequest

internal class CheckAvailabilityClicked(
    private val activity: AddApprovalRequestActivity
) : () -> Unit {
    override fun invoke() {
        activity.viewModel.checkApprovalRequestAvailability()
    }
}
