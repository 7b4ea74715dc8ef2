/*
 * Holds one approval request for the details screen and derives its display text and allowed
 * actions. The request and the admin flag are read from the SavedStateHandle at construction. The
 * request is kept in a StateFlow, while deletion, errors, loading and update results go out as
 * LiveData events. Every derived getter reads the current request on each call. Deletion uses the
 * AbsenceClient field. Status changes use a new AdministrationClient and send the comment last
 * stored through updateApproverComment.
 */
package si.welvevio.views.approvalRequestDetails

import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import si.welvevio.App
import si.welvevio.R
import si.welvevio.data.AbsenceClient
import si.welvevio.data.AdministrationClient
import si.welvevio.data.interfaces.ApprovalRequestResponseHandler
import si.welvevio.data.interfaces.EmptyResponseHandler
import si.welvevio.extensions.getDateTimeString
import si.welvevio.extensions.getTimeString
import si.welvevio.extensions.getWeekdayDateString
import si.welvevio.extensions.isAfterToday
import si.welvevio.extensions.isSameDay
import si.welvevio.helpers.BuildFlavor
import si.welvevio.helpers.SingleLiveEvent
import si.welvevio.helpers.TextFormatter
import si.welvevio.models.api.ApprovalAction
import si.welvevio.models.api.ApprovalRequest
import si.welvevio.models.api.ApprovalStatus
import si.welvevio.models.local.Error

class ApprovalRequestDetailsViewModel(state: SavedStateHandle) : ViewModel() {

    private val _approvalRequest = MutableStateFlow<ApprovalRequest?>(null)
    private val _approvalDeleted = SingleLiveEvent<Boolean>()
    private val _showError = SingleLiveEvent<Error>()
    private val _showLoading = SingleLiveEvent<Boolean>()
    private val _approvalUpdated = SingleLiveEvent<ApprovalRequest>()

    private val client: AbsenceClient = AbsenceClient()
    var isAdminMode: Boolean = false
    /**
     * Read only when a status update is sent, and an empty value is sent as no comment at all.
     */
    private var approverComment: String = ""


    val approvalRequest: StateFlow<ApprovalRequest?>
        get() = _approvalRequest.asStateFlow()

    val approvalDeleted: LiveData<Boolean>
        get() = _approvalDeleted

    val showError: LiveData<Error>
        get() = _showError

    val showLoading: LiveData<Boolean>
        get() = _showLoading

    val approvalUpdated: LiveData<ApprovalRequest>
        get() = _approvalUpdated

    val showPartialInfo: Boolean
        get() = approvalRequest.value?.isPartial == true

    val requestTitle: String
        get() {
            // The appendix is added only for Adjustment requests whose prettyValue is non-empty,
            // so an Adjustment named "Leave" with prettyValue "2h" gives "Leave (2h)".
            val appendix = approvalRequest.value?.additionalData?.prettyValue
                ?.run { if (isNotEmpty() && approvalRequest.value?.getType() == ApprovalRequest.Type.Adjustment) " ($this)" else "" }
                ?: ""
            return approvalRequest.value?.eventDefinitionName + appendix
        }

    val partialText: String
        get() {
            // A duration of zero or less, or a missing request, adds no bracketed suffix, leaving
            // only the from and to times.
            val durationTime = (approvalRequest.value?.getPartialTimeDurationMinutes() ?: 0)
                .run { if (this > 0) " (" + TextFormatter.minutesToHHMM(this) + ")" else "" }

            val timeFromString = approvalRequest.value?.partialTimeFrom?.let { getTimeString(it) }
            val timeToString = approvalRequest.value?.partialTimeTo?.let { getTimeString(it) }

            return "$timeFromString - $timeToString$durationTime"
        }

    val periodText: String
        get() {
            // The request must be loaded. Clocking requests show their timestamp, or "/" when
            // there is none. Other types show one weekday date when start and end fall on the same
            // day, and otherwise show the start and end on two lines.
            val request = approvalRequest.value!!
            return when(request.getType()) {
                ApprovalRequest.Type.Clocking -> {
                    if (request.additionalData.getTimestamp() != null) {
                        getDateTimeString(request.additionalData.getTimestamp()!!)
                    } else {
                        "/"
                    }
                }

                else -> {
                    if (isSameDay(request.periodStart, request.periodEnd))
                        getWeekdayDateString(request.periodStart)
                    else "${getWeekdayDateString(request.periodStart)}\n${getWeekdayDateString(request.periodEnd)}"
                }
            }
        }

    val showDeleteButton: Boolean
        get() {
            // Pending requests are always deletable, and the TimeAndSpace flavor also allows
            // deleting Approved ones. Any other status is still deletable if its period starts
            // after today. Admin mode hides the button in all cases.
            val statusList = mutableListOf(ApprovalStatus.Pending)

            if (BuildFlavor.isTimeAndSpace())
                statusList.add(ApprovalStatus.Approved)

            return with(approvalRequest.value) {
                when {
                    (this?.status in statusList) -> true

                    // The elvis return exits the whole getter, so a missing request or start date
                    // yields false before isAdminMode is checked.
                    isAfterToday(approvalRequest.value?.periodStart ?: return false) -> true

                    else -> false

                }
            } && !isAdminMode
        }

    /**
     * An approved request offers to change the status to rejected, and any other status, including
     * none, offers approval.
     */
    val actionButtonText: String
        get() = if (approvalRequest.value?.isApproved == true)
                    App.appContext.getString(R.string.requests_administration_change_to_rejected)
                else App.appContext.getString(R.string.requests_administration_change_to_approved)

    init {
        _approvalRequest.value = state[ApprovalRequestDetailsActivity.ARG_APPROVAL]
        // The flag is true only when the stored Boolean is true, so a missing key gives false.
        isAdminMode = state.get<Boolean>(ApprovalRequestDetailsActivity.ARG_IS_ADMIN_MODE) == true
    }

    fun getComment(): String? {
        val employeeComment: String? = approvalRequest.value?.additionalData?.appliersComment
        val approverComment: String? = approvalRequest.value?.additionalData?.approversComment

        // Joins the applier and approver comments with a newline when both are present. With only
        // one of them, that comment is returned alone, and null is returned when both are null or
        // empty.
        return if (employeeComment.isNullOrEmpty() && approverComment.isNullOrEmpty()) {
            null
        } else {
            // start with the requester comment
            var comment: String = employeeComment ?: ""

            approverComment?.takeIf { it.isNotEmpty() }?.run {
                // add a new line if necessary
                if (comment.isNotEmpty()) comment += "\n"
                comment += this
            }

            comment
        }
    }

    fun deleteApprovalRequest() {
        // Requires a loaded request. Success and failure are posted with postValue, so the handler
        // may run off the main thread.
        client.deleteApprovalRequest(approvalRequest.value!!.id, object : EmptyResponseHandler {

            override fun onSuccess() {
                _approvalDeleted.postValue(true)
            }

            override fun onFailure(error: Error) {
                _showError.postValue(error)
            }
        })
    }

    fun toggleApprovalStatus() {
        // Only a Rejected request is flipped to Approve, and every other status is sent as Reject.
        updateApprovalStatus(
            if (approvalRequest.value?.status == ApprovalStatus.Rejected)
                ApprovalAction.Approve
            else
                ApprovalAction.Reject
        )
    }

    fun acceptApprovalStatus() {
        updateApprovalStatus(ApprovalAction.Approve)
    }

    fun rejectApprovalStatus() {
        updateApprovalStatus(ApprovalAction.Reject)
    }

    fun updateApproverComment(comment: String) {
        approverComment = comment
    }

    private fun updateApprovalStatus(action: ApprovalAction) {
        // The loading event is posted before the request is sent. This handler posts no event that
        // turns loading off, on either success or failure.
        _showLoading.postValue(true)

        // Turns an empty stored comment into null, so no comment is sent with the update.
        val comment: String? = approverComment.ifEmpty { null }

        //Admin client
        val client = AdministrationClient()
        // Uses a freshly created AdministrationClient rather than the AbsenceClient field, and
        // requires a loaded request.
        client.updateApprovalRequest(approvalRequest.value!!.id, action, comment, object :
            ApprovalRequestResponseHandler {
            override fun onApprovalRequestReceived(approvalRequest: ApprovalRequest?) {
                // The updated request is posted as received, and the observer of approvalUpdated
                // decides what to do with it.
                _approvalUpdated.postValue(approvalRequest!!)
            }

            override fun onFailure(error: Error) {
                _showError.postValue(error)
            }
        })
    }
}
