/*
 * Click handler that finishes the owning activity, which closes the screen.
 */
package si.welvevio.views.addApprovalRequest

internal class CloseClicked(
    private val activity: AddApprovalRequestActivity
) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
