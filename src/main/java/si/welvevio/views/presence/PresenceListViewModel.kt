package si.welvevio.views.presence

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import si.welvevio.data.AdministrationClient
import si.welvevio.data.PresenceFiltersRepository
import si.welvevio.helpers.SingleLiveEvent
import si.welvevio.models.api.UserPresence
import si.welvevio.models.api.UsersPresencePage
import si.welvevio.models.local.Error
import si.welvevio.network.responseCallAdapter.NetworkResponse

/**
 * View Model responsible for providing user presence data
 */
class PresenceListViewModel(
    private val client: AdministrationClient = AdministrationClient(),
    private val filtersRepository: PresenceFiltersRepository = PresenceFiltersRepository(),
) : ViewModel() {
    private val _presenceList = MutableLiveData<List<UserPresence>>(emptyList())
    private val _error = SingleLiveEvent<Error>()
    private val _isLoading = SingleLiveEvent<Boolean>()
    var totalItemsCount: Int? = null
    private var lastSearchQuery: String? = null

    val presenceList: LiveData<List<UserPresence>> = _presenceList
    val error: LiveData<Error> = _error
    val isLoading: LiveData<Boolean> get() = _isLoading
    val hasData get() = currentItemsCount > 0
    /**
     * False until a page has set totalItemsCount, e.g. total 45 with 20 held gives true.
     */
    val canLoadMore get() = (totalItemsCount ?: 0) > currentItemsCount
    /**
     * An empty or blank query after trimming counts as not searching.
     */
    val isSearchMode get() = !lastSearchQuery.isNullOrBlank()

    /**
     * Loads a page of presence data; loading the first page replaces any previous data.
     */
    fun loadPresence(isRefresh: Boolean) {
        val offset: Int = if (isRefresh) {
            0 // offset is zero because we are loading first page
        } else {
            // The next page starts after the items already held, e.g. 20 items held gives offset
            // 20.
            currentItemsCount // current offset is length of data we already have
        }

        // Only the first page toggles the loading state; later pages load without it.
        if (isRefresh) {
            _isLoading.postValue(true)
        }

        viewModelScope.launch {
            when (val response = client.getEmployeesPresence(offset, lastSearchQuery, filtersRepository.getCachedFilters())) {
                is NetworkResponse.Success -> {
                    _isLoading.postValue(false)
                    handleUsersPage(response.data, clearOldData = isRefresh)
                }
                is NetworkResponse.Failure -> {
                    _isLoading.postValue(false)
                    _error.postValue(response.data)
                }
            }
        }
    }

    /**
     * Initialises reactive search functionality, to be attached on search view
     */
    fun initSearch(searchQueryFlow: Flow<String>) {
        viewModelScope.launch {
            searchQueryFlow
                .debounce(500L)
                .map { it.lowercase().trim() }
                .distinctUntilChanged()
                .flowOn(Dispatchers.Default)
                .onStart { _isLoading.postValue(true) }
                .onCompletion { _isLoading.postValue(false) }
                .collect { query ->
                    lastSearchQuery = query

                    Log.d("Test", query)
                    // search by query string as well as last filters
                    when (val response = client.getEmployeesPresence(0, query, filtersRepository.getCachedFilters())) {
                        is NetworkResponse.Success -> {
                            // Every search restarts from offset 0 and replaces the current list.
                            handleUsersPage(response.data, clearOldData = true)
                        }
                        is NetworkResponse.Failure -> {
                            _error.postValue(response.data)
                        }
                    }
                    // The query stream never completes, so each answer ends the loading state.
                    _isLoading.postValue(false)
                }
        }
    }

    private fun handleUsersPage(page: UsersPresencePage, clearOldData: Boolean = false) {
        // A successful page clears any earlier error.
        _error.postValue(null)
        totalItemsCount = page.usersCount
        if (clearOldData) {
            _presenceList.value = page.userPresences
        } else {
            val currentValue = _presenceList.value ?: emptyList()
            // add all fetched items to current value
            _presenceList.value = currentValue.toMutableList().apply {
                addAll(page.userPresences)
            }
        }
    }

    /**
     * Counts the items applied to the LiveData, which handleUsersPage sets together with the total.
     */
    private val currentItemsCount get() = _presenceList.value?.size ?: 0

}
