/*
 * Supplies presence-view filter options (organization units, view filter types, tags) together
 * with the user's chosen selections, persisted as one JSON object in the "networkPreferences"
 * SharedPreferences. getPresenceFilters emits the cached object, then fetches the three option
 * lists. If all three succeed, it replaces only the option lists inside the cached object, so
 * earlier selections survive, and emits the stored result. Otherwise it emits a Failure.
 * updateSelectedFilters writes new selections into that same cached object.
 */
package si.welvevio.data

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import si.welvevio.App
import si.welvevio.helpers.gson
import si.welvevio.models.api.PresenceViewFilterType
import si.welvevio.models.local.Error
import si.welvevio.models.local.PresenceFilters
import si.welvevio.network.Api
import si.welvevio.network.RestClient
import si.welvevio.network.responseCallAdapter.NetworkResponse

class PresenceFiltersRepository(
    private val api: Api = RestClient.api,
) {
    private val sharedPreferences: SharedPreferences =
        App.appContext.getSharedPreferences("networkPreferences", Context.MODE_PRIVATE)

    fun getCachedFilters(): PresenceFilters? {
        val response = sharedPreferences.getString("PresenceFilters_v2", null)
        return try {
            gson.fromJson(response, PresenceFilters::class.java)
        } catch (e: Exception) {
            null
        }
    }

    private fun setCachedFilters(
        value: PresenceFilters?,
    ) {
        sharedPreferences.edit { putString("PresenceFilters_v2", gson.toJson(value)) }
    }

    fun getPresenceFilters(): Flow<NetworkResponse<PresenceFilters>> = flow {
        getCachedFilters()?.let { cachedFilters -> emit(NetworkResponse.Success(cachedFilters)) }
        val organizationUnitsResponse = api.getOrganizationUnits()
        // The three requests run one after another, and all must succeed before anything is
        // stored.
        val presenceViewFilterTypesResponse = api.getPresenceViewFilterTypes()
        val tagsResponse = api.getTags()

        if (organizationUnitsResponse is NetworkResponse.Success && presenceViewFilterTypesResponse is NetworkResponse.Success && tagsResponse is NetworkResponse.Success) {
            val data = PresenceFilters(
                organizationUnitsResponse.data.filter { it.parentOrganizationUnitId != null },
                presenceViewFilterTypesResponse.data,
                tagsResponse.data
            )
            // The cache is read again so the selected fields already stored are kept while the
            // option lists are refreshed.
            val cachedFilters = getCachedFilters()
            if (cachedFilters != null) {
                cachedFilters.organizationUnits = data.organizationUnits
                cachedFilters.presenceViewFilterTypes = data.presenceViewFilterTypes
                cachedFilters.tags = data.tags
                setCachedFilters(cachedFilters)
            } else {
                setCachedFilters(data)
            }
            // This reads back the object just written, so the emitted value holds both fresh
            // options and saved selections.
            emit(NetworkResponse.Success(getCachedFilters()!!))
        } else {
            // A collector can receive a cached Success followed by this Failure.
            emit(NetworkResponse.Failure(Error("Failed to fetch filters")))
        }
    }

    fun updateSelectedFilters(
        selectedViewTypes: List<PresenceViewFilterType>,
        selectedOrganizationUnitIds: List<String>,
        selectedTags: List<String>,
    ) {
        val currentCache = getCachedFilters()
        currentCache?.selectedOrganizationUnitIds = selectedOrganizationUnitIds
        currentCache?.selectedPresenceViewTypes = selectedViewTypes
        currentCache?.selectedTags = selectedTags
        // With no cache, currentCache is null and the selections are not kept, since the stored
        // JSON then reads back as null.
        setCachedFilters(currentCache)
    }
}
