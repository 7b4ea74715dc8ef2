/*
 * Wraps the REST API calls for absences and approval requests so screens can list, create, check
 * and delete them. Most methods pass their arguments straight to RestClient.api and enqueue the
 * call with a NetworkCallback, then hand the outcome to an optional handler, so a null handler
 * lets the request run but drops the result. Absence definitions can be read in two ways: through
 * a handler that may get a cached list before the network one, or as a Flow. The Flow version
 * keeps its own JSON copy of the list in shared preferences. The create and availability calls
 * first need a logged-in user id.
 */
package si.welvevio.data

import android.content.Context
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.joda.time.DateTime
import si.welvevio.App
import si.welvevio.data.interfaces.AbsenceDefinitionListResponseHandler
import si.welvevio.data.interfaces.AbsencePeriodAvailabilityResponseHandler
import si.welvevio.data.interfaces.ApprovalRequestListResponseHandler
import si.welvevio.data.interfaces.EmptyResponseHandler
import si.welvevio.extensions.yearMonthDayForApi
import si.welvevio.helpers.BuildFlavor
import si.welvevio.helpers.LoginManager
import si.welvevio.helpers.gson
import si.welvevio.models.api.AbsenceDefinition
import si.welvevio.models.api.AbsencePeriodAvailability
import si.welvevio.models.api.ApprovalRequest
import si.welvevio.models.local.Error
import si.welvevio.models.local.PeriodOptionType
import si.welvevio.network.RestClient
import si.welvevio.network.old.NetworkCallback
import si.welvevio.network.old.checkCache
import si.welvevio.network.responseCallAdapter.NetworkResponse

/**
 * The only state is the preferences handle; every request reads RestClient.api, BuildFlavor and
 * LoginManager when it runs.
 */
class AbsenceClient {

    /**
     * Used only by the Flow version of getAbsenceDefinitions, which stores the last successful
     * list here as JSON under the key "AbsenceDefinitions".
     */
    private val sharedPreferences = App.appContext.getSharedPreferences("networkPreferences", Context.MODE_PRIVATE)

    fun getPersonalApprovalRequests(
        eventDefinitionType: Int? = null,
        requestStatus: Int? = null,
        responseHandler: ApprovalRequestListResponseHandler?
    ) {
        // The window runs from two years and one day before now to one year after now. Both ends
        // are sent as Joda ISO strings, so they include the time of day and the offset.
        val from = DateTime(
        ).minusYears(2).minusDays(1).toString()

        val to = DateTime().plusYears(1).toString()
        RestClient.api.getPersonalApprovalRequests(from = from, to = to, eventDefinitionType = eventDefinitionType, requestStatus = requestStatus)
            .enqueue(object : NetworkCallback<List<ApprovalRequest>?> {
                override fun onResponse(responseObject: List<ApprovalRequest>?) {
                    responseHandler?.onApprovalRequestListReceived(responseObject)
                }

                override fun onError(error: Error) {
                    responseHandler?.onFailure(error)
                }
            })
    }

    /**
     * An empty body still reaches onResponse, so any response that NetworkCallback does not route
     * to onError counts as success.
     */
    fun deleteApprovalRequest(id: String, responseHandler: EmptyResponseHandler?) {
        RestClient.api.deleteApprovalRequest(requestId = id)
            .enqueue(object : NetworkCallback<Void> {
                override fun onResponse(responseObject: Void?) {
                    responseHandler?.onSuccess()
                }

                override fun onError(error: Error) {
                    responseHandler?.onFailure(error)
                }
            })
    }

    fun getAbsenceDefinitions(responseHandler: AbsenceDefinitionListResponseHandler?) {
        // Use circumvent for personal absence definitions only for AllHours BuildFlavor
        val call = if (BuildFlavor.isAllHours()) {
            RestClient.api.getAbsenceDefinitionsPersonal()
        } else {
            RestClient.api.getAbsenceDefinitions()
        }

        // The TypeToken keeps the generic List type at runtime, so checkCache can turn its stored
        // response into the same type the network call returns.
        val type = object : TypeToken<List<AbsenceDefinition>?>() {}.type
        call.checkCache(type) { cachedResponse ->
            responseHandler?.onReadFromCache(cachedResponse)
        }.enqueue(object : NetworkCallback<List<AbsenceDefinition>?> {
            override fun onResponse(responseObject: List<AbsenceDefinition>?) {
                responseHandler?.onAbsenceDefinitionListReceived(responseObject)
            }

            override fun onError(error: Error) {
                responseHandler?.onFailure(error)
            }
        })
    }

    /**
     * A cached list is emitted before the network result, so collectors may get two values. A
     * missing or unparsable entry leaves cachedDefinitions null, and then only the network result
     * is emitted.
     */
    fun getAbsenceDefinitions(): Flow<NetworkResponse<List<AbsenceDefinition>>> = flow {
        val cachedJson = sharedPreferences.getString("AbsenceDefinitions", null)
        val cachedDefinitions: List<AbsenceDefinition>? = try {
            gson.fromJson(cachedJson, object : TypeToken<List<AbsenceDefinition>>() {}.type)
        } catch (e: Exception) {
            null
        }
        if (cachedDefinitions != null) {
            emit(NetworkResponse.Success(cachedDefinitions))
        }
        // Uses the same flavor rule as the callback version, with the test written the other way
        // round: AllHours builds use the personal endpoint.
        val result: NetworkResponse<List<AbsenceDefinition>> = if (BuildFlavor.isAllHours().not()) {
            RestClient.api._getAbsenceDefinitions()
        } else {
            RestClient.api._getAbsenceDefinitionsPersonal()
        }
        // Only a Success result overwrites the cache. A failed call leaves the earlier list in
        // place and still emits the failure after it.
        if (result is NetworkResponse.Success) {
            sharedPreferences.edit().putString("AbsenceDefinitions", gson.toJson(result.data)).apply()
        }
        emit(result)
    }

    fun addAbsenceRequest(
        absenceDefinitionId: String,
        from: DateTime,
        to: DateTime,
        isPartial: Boolean,
        periodOption: PeriodOptionType,
        comment: String?,
        overrideHolidayAbsence: Boolean?,
        responseHandler: EmptyResponseHandler?
    ) {
        (LoginManager.currentUser)?.id?.let {
            // The request is built only when a user id exists. With no logged-in user nothing is
            // sent and the handler is never called.
            val request = JsonObject().apply {
                addProperty("UserId", it)
                addProperty("AbsenceDefinitionId", absenceDefinitionId)
                addProperty("Origin", 1)
                addProperty("IsAuthentic", true)
                // The period is sent only to the day. For a partial request, the full from/to
                // timestamps with time of day are also added below.
                addProperty("PeriodFrom", from.yearMonthDayForApi)
                addProperty("PeriodTo", to.yearMonthDayForApi)
                addProperty("Comment", comment)
                addProperty("PeriodOptions", periodOption.value)
                addProperty("IsPartial", isPartial)
                if (isPartial) {
                    addProperty("PartialTimeFrom", from.toString())
                    addProperty("PartialTimeTo", to.toString())
                }
                // The key is left out when the flag is null rather than sent as false.
                overrideHolidayAbsence?.let { addProperty("OverrideHolidayAbsence", it) }
            }
            // The returned JsonArray is ignored, and any response counts as success.
            RestClient.api.addAbsenceRequest(jsonObject = request).enqueue(object : NetworkCallback<JsonArray> {
                override fun onResponse(responseObject: JsonArray?) {
                    responseHandler?.onSuccess()
                }

                override fun onError(error: Error) {
                    responseHandler?.onFailure(error)
                }
            })
        }
    }

    fun checkAbsencePeriodAvailability(
        absenceId: String,
        periodOption: PeriodOptionType,
        periodFrom: DateTime,
        periodTo: DateTime,
        isPartial: Boolean? = null,
        responseHandler: AbsencePeriodAvailabilityResponseHandler?
    ) {
        (LoginManager.currentUser)?.id?.let {
            // As with addAbsenceRequest, nothing is sent and the handler is not called when no
            // user id is available. Dates are reduced to their day form.
            RestClient.api.checkAbsencePeriodAvailability(
                absenceDefinitionId = absenceId,
                userId = it,
                periodOptions = periodOption.value,
                periodFrom = periodFrom.yearMonthDayForApi,
                periodTo = periodTo.yearMonthDayForApi,
                isPartial = isPartial
            ).enqueue(object : NetworkCallback<AbsencePeriodAvailability> {
                override fun onResponse(responseObject: AbsencePeriodAvailability?) {
                    responseHandler?.onAbsencePeriodAvailabilityReceived(responseObject)
                }

                override fun onError(error: Error) {
                    responseHandler?.onFailure(error)
                }
            })
        }
    }

    // deleteType 1 removes a single occurrence, 0 the entire period
    suspend fun deleteAbsenceRequest(
        id: String,
        entirePeriod: Boolean
    ) = RestClient.api.deleteAbsenceRequest(id = id, eventDeleteMode = if (entirePeriod.not()) 1 else 0)

    /**
     * When to is null, null is passed on for the upper bound. The result is whatever the
     * suspending API call returns, with no caching or handler.
     */
    suspend fun getPersonalAbsences(from: DateTime, to: DateTime? = null) =
        RestClient.api.getPersonalAbsences(from.toString(), to?.toString())
}
