/*
 * Keeps one SystemSettings object as JSON in private preferences and refreshes it from two API
 * calls run concurrently. Each field comes from the server when it is present and falls back to
 * the stored copy when it is not. Every save goes through setSystemSettings, which writes the
 * preferences first and then notifies the registered listeners synchronously.
 */
package si.welvevio.data

import android.content.Context
import androidx.core.content.edit
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import si.welvevio.App
import si.welvevio.helpers.gson
import si.welvevio.models.local.SystemSettings
import si.welvevio.network.RestClient
import si.welvevio.network.responseCallAdapter.NetworkResponse
import si.welvevio.network.responseCallAdapter.successBody

object SystemSettingsRepository {

    private val api = RestClient.api

    private val sharedPreferences =
        App.appContext.getSharedPreferences("networkPreferences", Context.MODE_PRIVATE)

    /**
     * Listeners run in registration order on whichever thread saves. A listener added twice is
     * called twice, and remove drops one occurrence.
     */
    private val changeListeners = mutableListOf<ChangeListener>()

    fun getSystemSettings(): SystemSettings {
        val json = sharedPreferences.getString("SystemSettings_v1", null)
        // Any parse failure yields a default SystemSettings, so a corrupt stored string never
        // reaches callers as an exception.
        return try {
            gson.fromJson(json, SystemSettings::class.java)
        } catch (e: Exception) {
            SystemSettings()
        }
    }

    fun setSystemSettings(value: SystemSettings) {
        sharedPreferences.edit {
            putString("SystemSettings_v1", gson.toJson(value))
        }

        // Notification follows the edit, so a listener that reads back through getSystemSettings
        // sees the new value.
        notifyChangeListeners(value)
    }

    suspend fun loadSystemSettings(): NetworkResponse<SystemSettings> {
        val localSystemSettings = getSystemSettings()

        // Both requests finish before any merging. A failed call leaves its body null here, which
        // triggers the fallbacks below.
        val (systemSettingsResponse, counterDefinitionResponse) = prepareSettingsRequests()

        val systemSettings = systemSettingsResponse.successBody()
        val counterDefinitions = counterDefinitionResponse.successBody()

        // from here on we ignore failure errors (fall back to the locally stored values)
        val showBalances = systemSettings?.find { it.type == 15 }?.valueAsBool
            ?: localSystemSettings.showBalances

        val responseBalanceTypeValue = systemSettings?.find { it.type == 17 }?.valueAsInt
            ?: localSystemSettings.responseBalanceTypeValue

        val calculateVacationTillEndOfPeriod = systemSettings?.find { it.type == 23 }?.valueAsBool
            ?: localSystemSettings.calculateVacationTillEndOfPeriod

        // The counter definitions are taken whole or not at all: a successful response replaces
        // the stored rules even when it is empty.
        val counterDefinitionRules = counterDefinitions
            ?: localSystemSettings.counterDefinitionRules

        val settings = SystemSettings(
            showBalances = showBalances,
            responseBalanceTypeValue = responseBalanceTypeValue,
            calculateVacationTillEndOfPeriod = calculateVacationTillEndOfPeriod,
            counterDefinitionRules = counterDefinitionRules
        )

        // Saving and notifying happen even when both calls failed, in which case the stored values
        // are rewritten unchanged.
        setSystemSettings(settings)

        // Only the system settings call decides the outcome. A failed counter definitions call
        // still returns Success, carrying the stored rules.
        return if (systemSettingsResponse is NetworkResponse.Success) {
            NetworkResponse.Success(settings)
        } else {
            NetworkResponse.Failure((systemSettingsResponse as NetworkResponse.Failure).data)
        }
    }


    /**
     * coroutineScope runs both calls in parallel and cancels the other if one throws. The pair
     * holds the settings response first and the definitions response second.
     */
    suspend fun prepareSettingsRequests() =  coroutineScope {
        // getting settings and definitions for counters
        val systemSettingsCall = async { api.getSystemSettings() }
        val counterDefDeferred = async { api.getCounterDefinitions() }
        systemSettingsCall.await() to counterDefDeferred.await()
    }

    fun addChangeListener(listener: ChangeListener) {
        changeListeners.add(listener)
    }

    fun removeChangeListener(listener: ChangeListener) {
        changeListeners.remove(listener)
    }

    private fun notifyChangeListeners(newSettings: SystemSettings) {
        for (listener in changeListeners) {
            listener.onSystemSettingsChange(newSettings)
        }
    }

    interface ChangeListener {
        fun onSystemSettingsChange(systemSettings: SystemSettings)
    }
}
