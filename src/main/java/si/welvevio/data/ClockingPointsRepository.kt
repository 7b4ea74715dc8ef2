/*
 * Loads the clocking points available to the logged-in user as a flow that emits a locally cached
 * list first and then a freshly fetched list. Without a current user or user id, it calls
 * handleUnauthorizedError and ends without emitting. Otherwise it fetches all points, narrows them
 * by the user's restrictions, keeps only points with a beacon or geo location, and saves the
 * result as JSON in the "networkPreferences" SharedPreferences before emitting it.
 */
package si.welvevio.data

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import si.welvevio.App
import si.welvevio.helpers.LoginManager
import si.welvevio.helpers.gson
import si.welvevio.helpers.handleUnauthorizedError
import si.welvevio.models.api.ClockingPoint
import si.welvevio.network.Api
import si.welvevio.network.RestClient
import si.welvevio.network.responseCallAdapter.NetworkResponse

class ClockingPointsRepository(
    private val api: Api = RestClient.api,
) {
    private val sharedPreferences: SharedPreferences =
        App.appContext.getSharedPreferences("networkPreferences", Context.MODE_PRIVATE)

    fun getCachedClockingPoints(): List<ClockingPoint>? {
        val response = sharedPreferences.getString("ClockingPoints_v2", null)
        return try {
            val type = object : TypeToken<List<ClockingPoint>>() {}.type
            // A missing entry or malformed JSON yields null rather than an exception, so callers
            // treat both as "no cache".
            gson.fromJson<List<ClockingPoint>>(response, type)
        } catch (e: Exception) {
            null
        }
    }

    private fun setCachedClockingPoints(
        value: List<ClockingPoint>,
    ) {
        sharedPreferences.edit { putString("ClockingPoints_v2", gson.toJson(value)) }
    }

    fun getClockingPoints(): Flow<List<ClockingPoint>> = flow {
        val currentUser = LoginManager.currentUser
        if (currentUser == null) {
            handleUnauthorizedError()
            return@flow
        }

        val employeeId = currentUser.id
        if (employeeId == null) {
            handleUnauthorizedError()
            return@flow
        }

        // Emitting the cache before the network call lets collectors show stale data at once, so
        // they may receive two lists.
        getCachedClockingPoints()?.let { emit(it) }
        val clockingPointsResponse = api.getClockingPoints()
        // A failed points request ends the flow, leaving the cached list as the only emission and
        // the cache unchanged.
        if (clockingPointsResponse !is NetworkResponse.Success) return@flow
        val restrictionsResponse = api.getUserClockingPointRestrictions(
            userId = employeeId
        )

        var clockingPoints = clockingPointsResponse.data
        // An empty or failed restrictions response means no restriction; otherwise only listed ids
        // survive, e.g. points A, B, C with restrictions [B] leave [B].
        if (restrictionsResponse is NetworkResponse.Success) {
            val restrictions = restrictionsResponse.data
            if (restrictions.isNotEmpty()) {
                clockingPoints = clockingPoints.filter { clockingPoint ->
                    restrictions.any { it.id == clockingPoint.id }
                }
            }
        }


        // Keep only points that have a beacon or a geo location
        clockingPoints = clockingPoints.filter { it.geoLocations.isNotEmpty() || it.beacons.isNotEmpty() }
        // The cache stores the already filtered list, so the next cached emission matches this
        // one.
        setCachedClockingPoints(clockingPoints)
        emit(clockingPoints)
    }
}
