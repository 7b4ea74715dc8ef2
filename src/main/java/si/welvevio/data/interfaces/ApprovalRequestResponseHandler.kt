/*
 * Callback contract for a request returning one approval request, possibly null.
 */
package si.welvevio.data.interfaces

import si.welvevio.models.api.ApprovalRequest

interface ApprovalRequestResponseHandler : BaseResponseHandler {
    fun onApprovalRequestReceived(approvalRequest: ApprovalRequest?)
}
