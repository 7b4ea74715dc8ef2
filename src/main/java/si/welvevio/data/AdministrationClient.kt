/*
 * Calls the approval-request and employee-presence endpoints of RestClient.api. Single-request
 * calls are enqueued with NetworkCallback and report through optional handlers or a lambda. The
 * batch update and the presence page are suspend functions that return NetworkResponse directly.
 * Approval queries use a window from one month before to two years after the moment of the call,
 * computed fresh on each call.
 */
package si.welvevio.data

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import org.joda.time.DateTime

import si.welvevio.data.interfaces.ApprovalRequestListResponseHandler
import si.welvevio.data.interfaces.ApprovalRequestResponseHandler
import si.welvevio.models.api.ApprovalAction
import si.welvevio.models.api.ApprovalRequest
import si.welvevio.models.api.UsersPresencePage
import si.welvevio.models.local.Error
import si.welvevio.models.local.PresenceFilters
import si.welvevio.network.RestClient
import si.welvevio.network.old.NetworkCallback
import si.welvevio.network.responseCallAdapter.NetworkResponse

class AdministrationClient {

    /**
     * Asks for requests in approval state 0 of the given type and passes the list, possibly null,
     * to the handler; with a null handler the result is dropped.
     */
    fun getApprovalRequests(
        eventDefinitionType: Int,
        responseHandler: ApprovalRequestListResponseHandler?
    ) {
        // Both ends are ISO strings from DateTime.toString(), so requests older than one month are
        // not fetched.
        val fromDateTime = DateTime().minusMonths(1).toString() //1 month ago
        val toDateTime = DateTime().plusYears(2).toString() //in 2 years
        RestClient
            .api
            .getAllApprovalRequests(
                approvalState = 0,
                fromDateTime = fromDateTime,
                toDateTime = toDateTime,
                approvalRequestType = eventDefinitionType
            )
            .enqueue(object :
                NetworkCallback<List<ApprovalRequest>> {
                override fun onResponse(responseObject: List<ApprovalRequest>?) {
                    responseHandler?.onApprovalRequestListReceived(responseObject)
                }

                override fun onError(error: Error) {
                    responseHandler?.onFailure(error = error)
                }
            })
    }

    /**
     * Counts requests in approval state 1 with type 0, and a null body counts as 0.
     */
    fun getPendingApprovalRequestsCount(onResult: (Int) -> Unit) {
        val fromDateTime = DateTime().minusMonths(1).toString()
        val toDateTime = DateTime().plusYears(2).toString()
        RestClient
            .api
            .getAllApprovalRequests(
                approvalState = 1,
                fromDateTime = fromDateTime,
                toDateTime = toDateTime,
                approvalRequestType = 0
            )
            .enqueue(object : NetworkCallback<List<ApprovalRequest>> {
                override fun onResponse(responseObject: List<ApprovalRequest>?) {
                    onResult(responseObject?.size ?: 0)
                }

                // On error onResult is never invoked, so callers keep whatever count they showed
                // before.
                override fun onError(error: Error) {
                    // Errors are ignored
                }
            })
    }

    fun updateApprovalRequest(
        requestId: String,
        approvalAction: ApprovalAction,
        comment: String?,
        responseHandler: ApprovalRequestResponseHandler?
    ) {
        RestClient.api.updateApprovalRequest(
            requestId = requestId,
            approvalAction = approvalAction.value,
            comment = comment
        ).enqueue(object : NetworkCallback<ApprovalRequest> {
            override fun onResponse(responseObject: ApprovalRequest?) {
                responseHandler?.onApprovalRequestReceived(approvalRequest = responseObject)
            }

            override fun onError(error: Error) {
                responseHandler?.onFailure(error = error)
            }

        })
    }

    /**
     * Every request gets the same action in one array body; two requests give two objects, each
     * with its ApprovalRequestId and that action value. An empty list sends an empty array.
     */
    suspend fun updateApprovalRequests(approvalRequests: List<ApprovalRequest>, approvalAction: ApprovalAction): NetworkResponse<List<ApprovalRequest>> {
        val params: JsonArray = JsonArray().apply {
            approvalRequests.forEach {
                add(
                    JsonObject().apply {
                        addProperty("ApprovalRequestId", it.id)
                        addProperty("ApprovalAction", approvalAction.value)
                    }
                )
            }
        }
        return RestClient.api.updateApprovalRequests(params)
    }

    suspend fun getEmployeesPresence(
        offset: Int,
        searchString: String?,
        filters: PresenceFilters?
    ): NetworkResponse<UsersPresencePage> {
        // Pages hold 20 entries, so offset 40 asks for the third page.
        val paginationOptions = mapOf("offset" to offset, "limit" to 20)

        // Blank or whitespace-only search text is sent as null.
        val search = searchString.takeUnless { it.isNullOrBlank() }
        // Only the first selected view type is used; with no filters or no selection the value
        // falls back to 6.
        val presenceViewType = filters?.selectedPresenceViewTypes?.firstOrNull()?.type ?: 6
        val selectedOrganizationUnitIds = filters?.selectedOrganizationUnitIds
        // Selected units go out as one equality filter, so ids 3 and 7 give "eq:3,7"; an empty or
        // missing selection sends no filter.
        val organizationFilter = if (selectedOrganizationUnitIds != null && selectedOrganizationUnitIds.isNotEmpty()) {
            "eq:${selectedOrganizationUnitIds.joinToString(",")}"
        } else {
            null
        }
        val selectedTags = filters?.selectedTags
        // Tags use the same format, so tags a and b become "eq:a,b".
        val tagsFilter = if (selectedTags != null && selectedTags.isNotEmpty()) {
            "eq:${selectedTags.joinToString(",")}"
        } else {
            null
        }

        return RestClient.api.getEmployeesPresence(
            presenceViewType = presenceViewType,
            organizationUnitIds = organizationFilter,
            tags = tagsFilter,
            storeId = 0,
            search = search,
            paginationParameters = paginationOptions
        )
    }

}
