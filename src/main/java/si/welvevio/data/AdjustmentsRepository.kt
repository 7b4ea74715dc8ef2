/*
 * Loads adjustment definitions with a SharedPreferences cache in front of the network, and sends
 * create and delete requests for adjustments. The definitions flow is cold, so each collection
 * first emits the cached list if one can be read, then the network result. That result replaces
 * the cache only when it succeeds. Creation builds a JSON body from AdjustmentSettings.
 */
package si.welvevio.data

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import si.welvevio.App
import si.welvevio.extensions.yearMonthDayForApi
import si.welvevio.helpers.BuildFlavor
import si.welvevio.helpers.LoginManager
import si.welvevio.helpers.gson
import si.welvevio.models.api.Adjustment
import si.welvevio.models.api.AdjustmentDefinition
import si.welvevio.network.Api
import si.welvevio.network.RestClient
import si.welvevio.network.responseCallAdapter.NetworkResponse
import si.welvevio.views.addRequest.addAdjustment.AdjustmentSettings

/**
 * The api parameter is used only by createAdjustment; the other calls go through RestClient.api.
 */
class AdjustmentsRepository(private val api: Api = RestClient.api) {

    private val sharedPreferences: SharedPreferences =
        App.appContext.getSharedPreferences("networkPreferences", Context.MODE_PRIVATE)

    /**
     * A collector can receive two values: a cached Success, then the network result, which may be
     * an error after stale data was shown.
     */
    fun getAdjustmentDefinitions(): Flow<NetworkResponse<List<AdjustmentDefinition>>> = flow {
        // An unreadable cache is treated as missing
        val cachedDefinitions = try {
            sharedPreferences
                .getString("AdjustmentDefinitions", null)
                ?.let {
                    gson.fromJson<List<AdjustmentDefinition>>(
                        it,
                        object : TypeToken<List<AdjustmentDefinition>>() {}.type
                    )
                }
        } catch (e: Exception) {
            null
        }

        if (cachedDefinitions != null) {
            emit(NetworkResponse.Success(cachedDefinitions))
        }

        val result = when (BuildFlavor.isAllHours()) {
            true -> RestClient.api.getAdjustmentDefinitionsPersonal()
            false -> RestClient.api.getAdjustmentDefinitions()
        }

        // A failure keeps the old cache, so the next collection still emits the previous list
        // first.
        if (result is NetworkResponse.Success) {
            sharedPreferences
                .edit()
                .putString("AdjustmentDefinitions", gson.toJson(result.data))
                .apply()
        }

        emit(result)
    }

    /**
     * Throws NullPointerException when no user is logged in or the settings lack a definition or
     * date; for paid time intervals both time fields are also required.
     */
    suspend fun createAdjustment(settings: AdjustmentSettings): NetworkResponse<Adjustment> {
        val params = JsonObject().apply {
            addProperty("UserId", LoginManager.currentUser!!.id)
            addProperty("AdjustmentDefinitionId", settings.definition!!.id)
            addProperty("Timestamp", settings.date!!.yearMonthDayForApi)
            addProperty("Comment", settings.comment)
            addProperty("Status", 0)
            addProperty("Origin", 1)
            // Paid time intervals send a from/to range, and Value is left out of the body.
            if (settings.definition!!.isPaidTimeInterval) {
                addProperty(
                    "PartialTimeFrom",
                    settings.timeFrom!!.toString()
                )
                addProperty("PartialTimeTo", settings.timeTo!!.toString())
            } else {
                addProperty("Value", settings.value)
            }
        }

        return api.createAdjustment(params)
    }

    suspend fun deleteAdjustment(id: String): NetworkResponse<Unit> {
        return RestClient.api.deleteAdjustmentEvent(id)
    }

}
