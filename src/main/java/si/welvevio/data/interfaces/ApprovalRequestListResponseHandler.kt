/*
 * Callback contract for a request that returns a possibly null list of approval requests.
 */
package si.welvevio.data.interfaces

import si.welvevio.models.api.ApprovalRequest

interface ApprovalRequestListResponseHandler : BaseResponseHandler {
    fun onApprovalRequestListReceived(approvalRequests: List<ApprovalRequest>?)
}
