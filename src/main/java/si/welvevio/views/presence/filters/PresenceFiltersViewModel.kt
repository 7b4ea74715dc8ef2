/*
 * Holds the presence filters loaded from the repository, and any load failure, as LiveData for the
 * filters sheet. Loading starts on creation and again on each retry. Success and failure go to
 * separate streams. The sheet's checked ids go to updateSelectedFilters, which maps status names
 * back to the loaded type objects before passing everything to the repository. It also turns
 * status names into localized labels.
 */
package si.welvevio.views.presence.filters

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import si.welvevio.App
import si.welvevio.R
import si.welvevio.data.PresenceFiltersRepository
import si.welvevio.models.local.Error
import si.welvevio.models.local.PresenceFilters
import si.welvevio.network.responseCallAdapter.NetworkResponse

class PresenceFiltersViewModel(private val repository: PresenceFiltersRepository = PresenceFiltersRepository()) :
    ViewModel() {

    private val _presenceFilters = MutableLiveData<PresenceFilters>()
    val presenceFilters: LiveData<PresenceFilters> = _presenceFilters

    private val _error = MutableLiveData<Error>()
    val error: LiveData<Error> = _error

    /**
     * The request runs once per view model instance, and that instance outlives the fragment's
     * view, so it is not repeated when the view is recreated.
     */
    init {
        loadPresenceFilters()
    }

    fun loadPresenceFilters() {
        // Each call starts a new coroutine that collects the flow and posts every emission;
        // postValue can be used from any thread. Calls made close together can collect at the same
        // time.
        viewModelScope.launch {
            repository.getPresenceFilters().collect { response ->
                when (response) {
                    is NetworkResponse.Success -> _presenceFilters.postValue(response.data)
                    is NetworkResponse.Failure -> _error.postValue(response.data)
                }
            }
        }
    }

    fun updateSelectedFilters(
        selectedViewTypeIds: List<String>,
        selectedOrganizationUnitIds: List<String>,
        selectedTags: List<String>
    ) {
        // Keeps only the loaded types whose name is among the ids. For example, ids ["Present",
        // "Absent"] select just those two types. If nothing has loaded yet, the result is an empty
        // list.
        val selectedPresenceViewTypes =
            presenceFilters.value?.presenceViewFilterTypes?.filter { selectedViewTypeIds.contains(it.name) }
                ?: listOf()

        repository.updateSelectedFilters(
            selectedPresenceViewTypes,
            selectedOrganizationUnitIds,
            selectedTags
        )
    }

    /**
     * Unknown status names are returned unchanged as their own label.
     */
    fun getNameForStatus(status: String): String {
        return when (status) {
            "All" -> App.appContext.getString(R.string.all)
            "Present" -> App.appContext.getString(R.string.presence_status_present)
            "Absent" -> App.appContext.getString(R.string.presence_status_absent)
            "Missing" -> App.appContext.getString(R.string.presence_status_missing)
            "WorkFromHome" -> App.appContext.getString(R.string.presence_status_working_from_home)
            "LunchBreak" -> App.appContext.getString(R.string.presence_status_on_break)
            "OffSiteWork" -> App.appContext.getString(R.string.presence_status_in_the_field)
            else -> status
        }
    }

}
