/*
 * Loads approval request definitions and submits new approval requests to the API. Definitions
 * come from a JSON cache in shared preferences and then from the API, and each successful API
 * result replaces the cache. New requests are built as a JSON body from the form settings and the
 * logged-in user, then posted.
 */
package si.welvevio.data

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import si.welvevio.App
import si.welvevio.extensions.getYearMonthDayForApi
import si.welvevio.helpers.LoginManager
import si.welvevio.helpers.gson
import si.welvevio.models.api.ApprovalRequest
import si.welvevio.models.api.ApprovalRequestDefinition
import si.welvevio.network.Api
import si.welvevio.network.RestClient
import si.welvevio.network.responseCallAdapter.NetworkResponse
import si.welvevio.views.addApprovalRequest.ApprovalRequestSettings

class ApprovalRequestsRepository(private val api: Api = RestClient.api) {

    /**
     * Holds the JSON cache of definitions under the key "ApprovalRequestDefinitions".
     */
    private val sharedPreferences =
        App.appContext.getSharedPreferences("networkPreferences", Context.MODE_PRIVATE)

    // Emits the cached definitions first, then the fresh ones from the API.
    fun getApprovalRequestDefinitions(): Flow<List<ApprovalRequestDefinition>> = flow {

        val json = sharedPreferences.getString("ApprovalRequestDefinitions", null)
        // A missing key gives a null string, which Gson turns into null; malformed JSON throws and
        // is caught, so a bad cache only skips the first emission.
        val definitions: List<ApprovalRequestDefinition>? = try {
            gson.fromJson(json, object : TypeToken<List<ApprovalRequestDefinition>>() {}.type)
        } catch (e: Exception) {
            null
        }

        if (definitions != null)
            emit(definitions)

        // On a failed or empty response nothing more is emitted, so collectors see only the cached
        // list, or nothing if there was no cache.
        val response = api.getApprovalRequestDefinitions()
        if (response is NetworkResponse.Success) {
            val data = response.data
            if (data != null) {
                // The cache is written before emitting, so the next collection starts from this
                // list.
                sharedPreferences.edit().putString("ApprovalRequestDefinitions", gson.toJson(data)).apply()
                emit(data)
            }
        }
    }

    /**
     * The definition, both dates, the period options and the current user must be set, or the !!
     * operators throw a NullPointerException.
     */
    suspend fun createApprovalRequest(settings: ApprovalRequestSettings): NetworkResponse<ApprovalRequest> {
        val body = JsonObject()
        body.addProperty("EventDefinitionId", settings.definition!!.id)
        body.addProperty("UserId", LoginManager.currentUser!!.id)
        body.addProperty("PeriodStart", settings.dateFrom!!.getYearMonthDayForApi())
        body.addProperty("PeriodEnd", settings.dateTo!!.getYearMonthDayForApi())
        body.addProperty("PeriodOptions", settings.periodOptions!!.value)

        val additionalData = JsonObject()

        additionalData.addProperty("AppliersComment", settings.comment ?: "")

        // If both flags are true, only TimeValue is sent.
        if (settings.definition?.timeValueRequired == true)
            additionalData.addProperty("TimeValue", settings.value.toString())
        else if (settings.definition?.numericValueRequired == true)
            additionalData.addProperty("IntegerValue", settings.value.toString())

        body.add("AdditionalData", additionalData)

        // Partial requests need both timeFrom and timeTo; otherwise a start-time definition sends
        // only time as PartialTimeFrom, and other definitions send no time fields.
        if (settings.definition?.isPartial == true) {
            body.addProperty("IsPartial", true)
            body.addProperty("PartialTimeFrom", settings.timeFrom!!.toString())
            body.addProperty("PartialTimeTo", settings.timeTo!!.toString())
        } else if (settings.definition?.startTimeParameterRequired == true)
            body.addProperty("PartialTimeFrom", settings.time!!.toString())

        // When null, the key is left out of the body.
        if (settings.overrideHolidays != null)
            body.addProperty("OverrideHolidayAbsence", settings.overrideHolidays)

        body.addProperty("StatusSetByUserId", LoginManager.currentUser!!.id)

        return api.createApprovalRequest(body)
    }
}
