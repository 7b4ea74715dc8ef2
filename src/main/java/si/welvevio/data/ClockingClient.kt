/*
 * Wraps the REST API calls used for clocking: reading the clocking status near a location, loading
 * clocking definitions, and creating, inserting and deleting clock events. The callback methods
 * enqueue a Retrofit call and pass its outcome to the optional handler's result method or
 * onFailure, and some return the call to the caller. The suspend methods and the Flow variant
 * return NetworkResponse values instead. Both definition loaders use the personal endpoint when
 * the build flavor is AllHours. Event creation and insertion need a current user from
 * LoginManager.
 */
package si.welvevio.data

import android.content.Context
import android.location.Location
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.joda.time.DateTime
import retrofit2.Call
import si.welvevio.App
import si.welvevio.data.interfaces.ClockDefinitionListResponseHandler
import si.welvevio.data.interfaces.ClockEventResponseHandler
import si.welvevio.data.interfaces.ClockingStatusResponseHandler
import si.welvevio.data.interfaces.EmptyResponseHandler
import si.welvevio.helpers.BuildFlavor
import si.welvevio.helpers.LoginManager
import si.welvevio.helpers.gson
import si.welvevio.helpers.handleUnauthorizedError
import si.welvevio.models.api.ClockDefinition
import si.welvevio.models.api.ClockEvent
import si.welvevio.models.api.ClockingStatus
import si.welvevio.models.local.Error
import si.welvevio.network.RestClient
import si.welvevio.network.old.NetworkCallback
import si.welvevio.network.old.checkCache
import si.welvevio.network.responseCallAdapter.NetworkResponse

class ClockingClient {

    /**
     * Holds the "ClockingDefinitions" JSON that the Flow-based getClockingDefinitions writes and
     * reads.
     */
    private val sharedPreferences = App.appContext.getSharedPreferences("networkPreferences", Context.MODE_PRIVATE)

    fun getClockingStatus(location: Location? = null, beaconId: String? = null, clockingPointId: String? = null, responseHandler: ClockingStatusResponseHandler?): Call<*> {
        // Without a location, 0.0 is sent for both coordinates; the constant 100 is passed
        // alongside them.
        val latitude = location?.latitude ?: 0.0
        val longitude = location?.longitude ?: 0.0
        val call = RestClient.api.getClockingStatus(latitude, longitude, 100, beaconId, clockingPointId)

        call.enqueue(object : NetworkCallback<ClockingStatus> {
            override fun onResponse(responseObject: ClockingStatus?) {
                responseHandler?.onClockingStatusReceived(responseObject)
            }

            override fun onError(error: Error) {
                responseHandler?.onFailure(error)
            }
        })

        return call
    }

    fun getClockingDefinitions(responseHandler: ClockDefinitionListResponseHandler?) {
        val call = if (BuildFlavor.isAllHours()) RestClient.api.getClockingDefinitionsPersonal() else RestClient.api.getClockingDefinitions()
        // checkCache gets the list type and a callback that hands cached definitions to
        // onReadFromCache. The call it returns is then enqueued, and the network result goes to
        // onClockDefinitionListReceived or onFailure.
        call.checkCache(object : TypeToken<List<ClockDefinition>>() {}.type, { responseHandler?.onReadFromCache(it) }).enqueue(object : NetworkCallback<List<ClockDefinition>> {
            override fun onResponse(responseObject: List<ClockDefinition>?) {
                responseHandler?.onClockDefinitionListReceived(responseObject)
            }

            override fun onError(error: Error) {
                responseHandler?.onFailure(error)
            }
        })
    }

    // Emits the cached definitions first (if any), then the fresh response from the server.
    fun getClockingDefinitions(): Flow<NetworkResponse<List<ClockDefinition>>> = flow {
        // A missing key or any parse failure gives null, so a corrupt cache only skips the first
        // emission and does not fail the flow.
        val clockDefinitions = sharedPreferences.getString("ClockingDefinitions", null).let {
            try {
                gson.fromJson<List<ClockDefinition>>(it, object : TypeToken<List<ClockDefinition>>() {}.type)
            } catch (ex: Exception){ null }
        }

        // When a cached list exists, collectors get two emissions: the cached Success first, then
        // the network response, which may be a failure.
        clockDefinitions?.also {
            NetworkResponse.Success(it).also { emit(it) }
        }

        val newResponse = when(BuildFlavor.isAllHours()){
            true -> RestClient.api._getClockingDefinitionsPersonal()
            else -> RestClient.api._getClockingDefinitions()
        }

        // Only a successful response overwrites the cache, so a failed refresh keeps the last good
        // list for the next collection.
        if(newResponse is NetworkResponse.Success){
            sharedPreferences.edit().putString("ClockingDefinitions", gson.toJson(newResponse.data)).apply()
        }

        emit(newResponse)
    }

    fun createEvent(eventId: String, clockingPointId: String?, location: Location?, beaconId: String?, comment: String?, responseHandler: ClockEventResponseHandler?): Call<*>? {

        // With no logged-in user, handleUnauthorizedError runs and null is returned, so no request
        // is sent and the handler is never called.
        val currentUser = LoginManager.getCurrentUser() ?: run {
            handleUnauthorizedError()
            return null
        }

        val json = JsonObject().apply {
            comment?.also { addProperty("Comment", it) }
            addProperty("Origin", 1)
            // Location fields are added only when the user requires location on clocking or a
            // clocking point is given, and only if a location was supplied. The timestamp is the
            // fix time as a DateTime string.
            if (currentUser.requestLocationOnClocking || clockingPointId != null) {
                location?.also {
                    addProperty("GeoLocationTimestamp", DateTime(it.time).toString())
                    addProperty("Latitude", it.latitude)
                    addProperty("Longitude", it.longitude)
                    addProperty("Accuracy", 100)
                }
            }
            addProperty("UserId", currentUser.id)
            beaconId?.also { addProperty("BeaconId", it) }
            clockingPointId?.also { addProperty("ClockingPointId", clockingPointId) }
            addProperty("ClockingDefinitionId", eventId)
        }

        val call = RestClient.api.createClockEvent(json)
        call.enqueue(object : NetworkCallback<ClockEvent> {
            override fun onResponse(responseObject: ClockEvent?) {
                responseHandler?.onClockEventReceived(responseObject)
            }

            override fun onError(error: Error) {
                responseHandler?.onFailure(error)
            }
        })
        return call
    }

    suspend fun insertEvent(eventId: String, timeStamp: DateTime, comment: String?): NetworkResponse<List<ClockEvent>> {

        // Unlike createEvent, a missing user here throws instead of returning quietly.
        val currentUserId = LoginManager.getCurrentUser()?.id ?: throw Exception("Client expects a User.")

        val json = JsonObject().apply {
            comment?.also { addProperty("Comment", it) }
            addProperty("Origin", 1)
            addProperty("UserId", currentUserId)
            addProperty("ClockingDefinitionId", eventId)
            addProperty("PeriodOptions", 1)
            // PeriodFrom and PeriodTo get the same timestamp, so the inserted period covers a
            // single instant.
            addProperty("PeriodFrom", timeStamp.toString())
            addProperty("PeriodTo", timeStamp.toString())
        }

        return RestClient.api.insertClockEvent(json)
    }

    fun undoEvent(eventId: String, responseHandler: EmptyResponseHandler?) {
        // The response has no body, so success is reported through onSuccess without data.
        RestClient.api.deleteEvent(eventId).enqueue(object : NetworkCallback<Void> {
            override fun onResponse(responseObject: Void?) {
                responseHandler?.onSuccess()
            }

            override fun onError(error: Error) {
                responseHandler?.onFailure(error)
            }
        })
    }

    /**
     * Delegates straight to the API and returns its result unchanged, with no handler or cache
     * involved.
     */
    suspend fun deleteClockEvent(id: String) = RestClient.api.deleteClockEvent(id)

}
