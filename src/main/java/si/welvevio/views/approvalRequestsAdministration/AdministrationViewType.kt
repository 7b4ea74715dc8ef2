/*
 * Sections of the administration screen, each with a title and the set of request statuses it
 * shows.
 */
package si.welvevio.views.approvalRequestsAdministration

import androidx.annotation.StringRes

import si.welvevio.R
import si.welvevio.models.api.ApprovalStatus

/**
 * Administration screen sections by approval/pre-approval status.
 */
enum class AdministrationViewType {
    Pending,
    Approved,
    Rejected;

    val titleStringRes: Int
        @StringRes get() = when (this) {
            Pending -> R.string.requests_administration_pending
            Approved -> R.string.requests_administration_approved
            Rejected -> R.string.requests_administration_rejected
        }

    /**
     * The Approved section also shows PreApproved requests. The view model matches request status
     * against this list when it builds section lists, counts and select-all results.
     */
    val statusList: List<ApprovalStatus>
        get() = when (this) {
            Pending -> listOf(ApprovalStatus.Pending)
            Approved -> listOf(ApprovalStatus.Approved, ApprovalStatus.PreApproved)
            Rejected -> listOf(ApprovalStatus.Rejected)
        }
}
