/*
 * Function object that maps each approval request to its id.
 */
package si.welvevio.views.approvalRequestsAdministration

import si.welvevio.models.api.ApprovalRequest

internal object ApprovalRequestIdSelector : (ApprovalRequest) -> Any {
    override fun invoke(request: ApprovalRequest): Any =
        request.id
}
