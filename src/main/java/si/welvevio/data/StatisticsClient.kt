/*
 * Wraps the API calls for the signed-in user's calculations, presence, holiday values and vacation
 * quota, reading the user id from LoginManager.currentUser on every call. Most methods suspend and
 * return a NetworkResponse, while presence is delivered through a callback. When no user is signed
 * in, some methods call handleUnauthorizedError and then return a Failure or null.
 */
package si.welvevio.data

import com.google.gson.JsonObject
import org.joda.time.DateTime
import si.welvevio.data.interfaces.PresenceResponseHandler
import si.welvevio.extensions.isToday
import si.welvevio.extensions.yearMonthDayForApi
import si.welvevio.helpers.LoginManager
import si.welvevio.helpers.handleUnauthorizedError
import si.welvevio.models.api.CalculationResult
import si.welvevio.models.api.Presence
import si.welvevio.models.api.UserCalculations
import si.welvevio.models.api.VacationQuota
import si.welvevio.models.local.Error
import si.welvevio.network.RestClient
import si.welvevio.network.old.NetworkCallback
import si.welvevio.network.responseCallAdapter.NetworkResponse
import si.welvevio.network.responseCallAdapter.map

class StatisticsClient {

    /**
     * Fetches the range once and returns it when today's entry exists and is valid. Otherwise it
     * posts a recalculation and fetches the same range again.
     */
    suspend fun getRecalculatedUserCalculations(dateFrom: DateTime, dateTo: DateTime): NetworkResponse<UserCalculations> {
        val userId = LoginManager.currentUser?.id ?: run {
            handleUnauthorizedError()
            return NetworkResponse.Failure(Error("Unauthorized"))
        }

        val postBody = JsonObject().apply {
            // EndDate is always today's date, independent of dateTo.
            addProperty("EndDate", DateTime.now().yearMonthDayForApi)
        }

        val userCalculations = RestClient.api.getUserCalculations(userId, dateFrom.yearMonthDayForApi, dateTo.yearMonthDayForApi)
        // A failed first fetch is returned unchanged, so no recalculation is attempted.
        if(userCalculations !is NetworkResponse.Success) return userCalculations

        val calculatedToday = userCalculations.data.dailyCalculations.firstOrNull { it.dateTime?.isToday() == true }

        // Today's calculation is up to date, no recalculation needed
        if(calculatedToday != null && calculatedToday.isCalculationValid) return userCalculations

        // The recalculation response is discarded, and the caller receives only the second fetch.
        RestClient.api.recalculateUserCalculations(userId, postBody)

        return RestClient.api.getUserCalculations(userId, dateFrom.yearMonthDayForApi, dateTo.yearMonthDayForApi)
    }

    /**
     * dateTo defaults to dateFrom, so a single argument requests one day.
     */
    suspend fun getUserCalculations(dateFrom: DateTime, dateTo: DateTime = dateFrom): NetworkResponse<UserCalculations> {
        val userId = LoginManager.currentUser!!.id

        return RestClient.api.getUserCalculations(userId, dateFrom.yearMonthDayForApi, dateTo.yearMonthDayForApi)
    }

    //TODO use coroutine adapter
    fun getPresenceStatus(responseHandler: PresenceResponseHandler?) {
        // With no user signed in, the handler receives neither callback.
        if (LoginManager.currentUser == null) return
        val userId = LoginManager.currentUser?.id ?: return

        // Forwards each result to the handler when it is non-null and drops it otherwise.
        val presenceCallbackHandler = object : NetworkCallback<Presence> {
            override fun onResponse(responseObject: Presence?) {
                responseHandler?.onPresenceReceived(responseObject)
            }

            override fun onError(error: Error) {
                responseHandler?.onFailure(error)
            }
        }
        RestClient.api.getPresence(userId).enqueue(presenceCallbackHandler)
    }

    /**
     * A null return means no user was signed in, which differs from a Failure response.
     */
    suspend fun getHolidayCalculation(): NetworkResponse<CalculationResult?>? {
        val userId = LoginManager.currentUser?.id ?: run {
            handleUnauthorizedError()
            return null
        }

        // Keeps only the first calculation result value, or null when the list is absent or empty.
        return RestClient.api.getUserCalculationValues(userId, DateTime.now().yearMonthDayForApi, 27).map { it.calculationResultValues?.firstOrNull() }
    }

    /**
     * Returns null when no user is signed in.
     */
    suspend fun getVacationQuota(): NetworkResponse<VacationQuota>? {
        val userId = LoginManager.currentUser?.id ?: run {
            handleUnauthorizedError()
            return null
        }
        return RestClient.api.getVacationQuota(userId)
    }
}
