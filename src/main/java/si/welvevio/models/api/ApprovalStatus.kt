/*
 * Maps integer approval states, 0 to 4, to Android string and drawable resources and tells whether
 * a request can still be changed.
 */
package si.welvevio.models.api

import si.welvevio.R
import si.welvevio.helpers.BuildFlavor

enum class ApprovalStatus(val value: Int) {
    DoesNotRequireApproval(0),
    Pending(1),
    Approved(2),
    Rejected(3),
    PreApproved(4);

    /**
     * Three states share the approved title, so a caller can't tell them apart by their text
     * alone.
     */
    fun getTitle() : Int {
        return when (this) {
            ApprovalStatus.Approved -> R.string.requests_administration_approved
            ApprovalStatus.PreApproved -> R.string.requests_administration_approved
            ApprovalStatus.DoesNotRequireApproval -> R.string.requests_administration_approved
            ApprovalStatus.Rejected -> R.string.requests_administration_rejected
            ApprovalStatus.Pending -> R.string.requests_administration_pending
        }
    }

    /**
     * DoesNotRequireApproval has no icon and throws, so callers must catch the exception or avoid
     * asking for that state. Pending shares the thumbs-up drawable with the approved states.
     */
    @Throws(Exception::class)
    fun getIcon() : Int {
        return when (this) {
            ApprovalStatus.Approved, ApprovalStatus.PreApproved -> R.drawable.ic_thumbs_up
            ApprovalStatus.Pending -> R.drawable.ic_thumbs_up
            ApprovalStatus.Rejected -> R.drawable.ic_thumbs_down
            else -> throw Exception("Unexpected icon resource for ApprovalStatus enum.")
        }
    }

    /**
     * Whether the user may still delete the request: pending ones always, approved ones too on the
     * TimeAndSpace flavor.
     */
    fun isEditable(): Boolean = this == Pending || (BuildFlavor.isTimeAndSpace() && this == Approved)
}
