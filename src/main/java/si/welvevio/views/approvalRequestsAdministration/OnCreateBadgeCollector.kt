/*
 * Collects lists of approval requests and passes each list's size to the fragment's badge
 * callback.
 */
package si.welvevio.views.approvalRequestsAdministration

import kotlinx.coroutines.flow.FlowCollector

import si.welvevio.models.api.ApprovalRequest

internal class OnCreateBadgeCollector(private val fragment: AdministrationFragment) :
    FlowCollector<List<ApprovalRequest>> {
    override suspend fun emit(value: List<ApprovalRequest>) {
        // Nothing happens while the callback is null.
        fragment.updatePendingBadgeCount?.invoke(value.size)
    }
}
