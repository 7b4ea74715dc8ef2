/*
 * Holds the state of the approval-requests administration screen. It fetches every request through
 * AdministrationClient, keeps the full list, and rebuilds a filtered and sorted list whenever the
 * full list, the type filter or the sort order changes. Screens read each section's list through
 * approvalRequests(type) and counts through getTypeCount. Single and bulk approve or reject
 * actions swap the changed requests into the full list so that every derived flow recomputes.
 * Errors and confirmations go out as one-shot SharedFlow messages. A per-user SharedPreferences
 * file remembers whether onboarding is finished, so a logged-in user must exist when the class is
 * constructed.
 */
package si.welvevio.views.approvalRequestsAdministration

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import si.welvevio.App
import si.welvevio.R
import si.welvevio.data.AdministrationClient
import si.welvevio.data.interfaces.ApprovalRequestListResponseHandler
import si.welvevio.data.interfaces.ApprovalRequestResponseHandler
import si.welvevio.helpers.BuildFlavor
import si.welvevio.helpers.LoginManager
import si.welvevio.models.api.ApprovalAction
import si.welvevio.models.api.ApprovalRequest
import si.welvevio.models.local.Error
import si.welvevio.network.responseCallAdapter.NetworkResponse

/**
 * Key in the per-user preferences. A missing key reads as true, so onboarding shows until
 * markOnboardingComplete stores false.
 */
private const val SHOW_ONBOARDING = "Administration_ShowOnboarding"

class AdministrationViewModel(
    private val adminClient: AdministrationClient = AdministrationClient(),
) : ViewModel() {

    // region - private variables
    private val _allApprovalRequests: MutableStateFlow<List<ApprovalRequest>?> = MutableStateFlow(null)
    /**
     * Rebuilt only by filterApprovalRequests from the full list; it stays null while the full list
     * is null.
     */
    private val _filteredApprovalRequests: MutableStateFlow<List<ApprovalRequest>?> = MutableStateFlow(null)
    private val _error: MutableStateFlow<Error?> = MutableStateFlow(null)
    /**
     * Starts true so a loader shows before the first load finishes; both result callbacks set it
     * back to false.
     */
    private val _loading: MutableStateFlow<Boolean> = MutableStateFlow(true)
    private val _refreshing: MutableStateFlow<Boolean> = MutableStateFlow(false)
    private val _selectedViewType: MutableStateFlow<AdministrationViewType> = MutableStateFlow(
        AdministrationViewType.Pending
    )
    private val _typeFilter: MutableStateFlow<AdministrationTypeFilter> = MutableStateFlow(AdministrationTypeFilter.All)
    /**
     * values().first() is Period, the first declared constant.
     */
    private val _sortFilter:  MutableStateFlow<AdministrationSortFilter> = MutableStateFlow(AdministrationSortFilter.values().first())
    /**
     * A MutableSharedFlow with no replay and no buffer. A message emitted while nobody collects is
     * dropped, and emit suspends until the current collectors take it.
     */
    internal val _swipeActionErrorMessage = MutableSharedFlow<String>()
    internal val _toastMessage = MutableSharedFlow<String>()
    // endregion

    // region - public variables
    val allApprovalRequests: StateFlow<List<ApprovalRequest>?> = _allApprovalRequests.asStateFlow()
    /**
     * False both for a null list (not loaded yet or failed) and for an empty one.
     */
    val hasData: Flow<Boolean> = _allApprovalRequests.map { (it != null) && it.isNotEmpty() }
    val error: StateFlow<Error?> = _error.asStateFlow()
    val loading: StateFlow<Boolean> = _loading.asStateFlow()
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()
    val selectedViewType: StateFlow<AdministrationViewType> = _selectedViewType.asStateFlow()
    /**
     * Taken from getAllValues, so the order is All, Absences, Clockings, Adjustments.
     */
    val typeFilters: List<AdministrationTypeFilter> = AdministrationTypeFilter.getAllValues()
    val typeFilter: StateFlow<AdministrationTypeFilter> = _typeFilter.asStateFlow()
    val sortFilters: Array<AdministrationSortFilter> = AdministrationSortFilter.values()
    val sortFilter: StateFlow<AdministrationSortFilter> = _sortFilter.asStateFlow()
    val swipeActionErrorMessage: SharedFlow<String> = _swipeActionErrorMessage.asSharedFlow()
    val toastMessage: SharedFlow<String> = _toastMessage.asSharedFlow()

    // For selection / myapprovals
    private val _selectedApprovalRequests = MutableStateFlow<List<ApprovalRequest>>(listOf())
    private val _showLoadingDialog = MutableStateFlow<Boolean>(false)
    /**
     * The preferences file is named after the current user's id; getCurrentUser()!! throws if no
     * user is logged in.
     */
    private val sharedPrefs: SharedPreferences = App.appContext
        .getSharedPreferences(LoginManager.getCurrentUser()!!.id, Context.MODE_PRIVATE)
    private val _showOnboardingDialog =
        MutableStateFlow<Boolean>(sharedPrefs.getBoolean(SHOW_ONBOARDING, true))

    val selectedApprovalRequests: StateFlow<List<ApprovalRequest>> = _selectedApprovalRequests.asStateFlow()
    val showLoadingDialog: StateFlow<Boolean> = _showLoadingDialog.asStateFlow()
    val showOnboardingDialog: StateFlow<Boolean> = _showOnboardingDialog.asStateFlow()

    // endregion

    init {
        // There is one collector per input flow. A StateFlow hands its current value to a new
        // collector, so filterApprovalRequests runs once at start and again after each distinct
        // change. It reads all three current values, so the result reflects every input, whichever
        // one changed.
        viewModelScope.launch {
            _allApprovalRequests.collect {
                filterApprovalRequests()
            }

        }
        viewModelScope.launch {
            _typeFilter.collect {
                filterApprovalRequests()
            }

        }
        viewModelScope.launch {
            _sortFilter.collect {
                filterApprovalRequests()
            }
        }
    }

    // region - helpers
    internal fun filterApprovalRequests() {
        // With the Clockings filter (value 1), only requests whose getType()?.value is 1 are kept;
        // with All, every request is kept, including those with no type. The comparator passes b
        // before a, giving descending order with the newest date first. compareValues ranks null
        // below any value, so requests with a null date sort last.
        _filteredApprovalRequests.value = _allApprovalRequests.value?.filter {
            (it.getType()?.value == typeFilter.value.value) || (typeFilter.value == AdministrationTypeFilter.All)
        }?.sortedWith { a, b ->
            when (sortFilter.value) {
                AdministrationSortFilter.Period -> compareValues(b.periodStart, a.periodStart)
                AdministrationSortFilter.LatestChange -> compareValues(b.modifiedOn, a.modifiedOn)
            }
        }
    }
    // endregion

    // region - public methods
    fun loadApprovalRequests() {
        // Both callbacks clear the refreshing and loading flags. A failure sets the error and
        // leaves the previous list in place.
        adminClient.getApprovalRequests(0, object : ApprovalRequestListResponseHandler {
            override fun onApprovalRequestListReceived(approvalRequests: List<ApprovalRequest>?) {
                // The new list reaches the collector in init, which refilters it. A null list
                // keeps the filtered list null, and approvalRequests then emits empty lists.
                _allApprovalRequests.value = approvalRequests
                _refreshing.value = false
                _loading.value = false
            }

            override fun onFailure(error: Error) {
                _error.value = error
                _refreshing.value = false
                _loading.value = false
            }
        })
    }

    /**
     * Each call builds a new Flow over the filtered list. It keeps only requests whose status
     * belongs to the given section (Approved also takes PreApproved) and applies the type filter
     * again; a filter value of 0 is All.
     */
    fun approvalRequests(type: AdministrationViewType): Flow<List<ApprovalRequest>> =
        _filteredApprovalRequests.map {
            it?.filter { approvalRequest ->
                type.statusList.contains(approvalRequest.status) &&
                        ((approvalRequest.getType()?.value == typeFilter.value.value) || (typeFilter.value.value == 0))
            } ?: listOf()
        }

    /**
     * Both flags go true before the load, and the load's callbacks reset them.
     */
    fun refresh() {
        _refreshing.value = true
        _loading.value = true

        loadApprovalRequests()
    }

    /**
     * Sends Approve or Reject for one request. On success the original is swapped for the server's
     * version; appending at the end is fine because refiltering sorts again. The !! throws if the
     * server returns no request. Messages are emitted in a new coroutine because the callbacks do
     * not suspend.
     */
    fun changeApprovalRequest(originalRequest: ApprovalRequest, didAccept: Boolean) {
        adminClient.updateApprovalRequest(originalRequest.id, if (didAccept)
            ApprovalAction.Approve else ApprovalAction.Reject, null,
            object : ApprovalRequestResponseHandler {
                override fun onApprovalRequestReceived(updatedApprovalRequest: ApprovalRequest?) {
                    // The list is copied so the StateFlow receives a new instance. Changing the
                    // current list in place and assigning it back would equal the old value and
                    // emit nothing.
                    val currentList = _allApprovalRequests.value?.toMutableList()

                    currentList?.apply {
                        // Removal matches by equals, so it removes the first element equal to the
                        // request that was swiped.
                        remove(originalRequest)
                        add(updatedApprovalRequest!!)
                    }

                    _allApprovalRequests.value = currentList
                    viewModelScope.launch {
                        _toastMessage.emit(App.appContext.getString(
                            if (didAccept) R.string.requests_administration_request_approved else R.string.requests_administration_request_rejected))
                    }
                }

                // The failure message goes to swipeActionErrorMessage, not toastMessage, and the
                // list is left unchanged.
                override fun onFailure(error: Error) {
                    viewModelScope.launch {
                        _swipeActionErrorMessage.emit(error.prettyErrorMessage())
                    }
                }
            })
    }

    fun setViewType(type: AdministrationViewType) {
        _selectedViewType.value = type
    }

    fun setTypeFilter(type: AdministrationTypeFilter) {
        _typeFilter.value = type
    }

    /**
     * Flips between the two sort orders; the collector in init then re-sorts.
     */
    fun toggleSortFilter() {
        _sortFilter.value = when (_sortFilter.value) {
            AdministrationSortFilter.Period -> AdministrationSortFilter.LatestChange
            AdministrationSortFilter.LatestChange -> AdministrationSortFilter.Period
        }
    }

    /**
     * Counts from the full list, not the filtered one, keeping requests of the given type (or all,
     * for All) in the selected section. selectedViewType is only read when the full list emits, so
     * a recount happens only when that list changes.
     */
    fun getTypeCount(type: AdministrationTypeFilter): Flow<Int> {
        return _allApprovalRequests.map {
            it?.count { approvalRequest ->
                ((approvalRequest.getType()?.value == type.value ) || (type == AdministrationTypeFilter.All)) &&
                        selectedViewType.value.statusList.contains(approvalRequest.status)
            } ?: 0
        }
    }
// endregion

// region  - selection / my approvals
    fun toggleApprovalRequestSelection(approvalRequest: ApprovalRequest) {

        if (BuildFlavor.isTimeAndSpace() && selectedViewType.value != AdministrationViewType.Pending) {
            return // time and space can only select pending approval requests
        }
        val currentSelection = _selectedApprovalRequests.value.toMutableList()

        // contains and remove use equals, so selecting an equal request a second time removes it.
        if (currentSelection.contains(approvalRequest)) {
           currentSelection.remove(approvalRequest)
        } else {
            currentSelection.add(approvalRequest)
        }

        _selectedApprovalRequests.value = currentSelection
    }

    fun acceptSelectedRequests() {
        updateSelectedApprovalRequests(ApprovalAction.Approve)
    }

    fun rejectSelectedRequests() {
        updateSelectedApprovalRequests(ApprovalAction.Reject)
    }

    /**
     * Replaces the selection with every request visible in the current section under the current
     * type filter. If the filtered list is null, the selection becomes empty.
     */
    fun selectAllRequests() {
        val selectedApprovalRequests = _filteredApprovalRequests.value?.filter { approvalRequest ->
            selectedViewType.value.statusList.contains(approvalRequest.status) &&
                    ((approvalRequest.getType()?.value == typeFilter.value.value) || (typeFilter.value.value == 0))
        } ?: listOf()

        _selectedApprovalRequests.value = selectedApprovalRequests
    }

    fun cancelSelection() {
        _selectedApprovalRequests.value = listOf()
    }

    /**
     * Takes a snapshot of the selection before launching, so toggles made during the network call
     * do not change the batch being sent. On success the sent requests are replaced by the
     * returned ones and the selection is cleared. On failure the selection is kept and an error
     * message is emitted.
     */
    private fun updateSelectedApprovalRequests(action: ApprovalAction) {
        _showLoadingDialog.value = true

        val requestsToUpdate = selectedApprovalRequests.value

        viewModelScope.launch {
            val response = adminClient.updateApprovalRequests(requestsToUpdate, action)

            if (response is NetworkResponse.Success) {
                _showLoadingDialog.value = false
                val currentList = _allApprovalRequests.value?.toMutableList()
                currentList?.apply {
                    removeAll(requestsToUpdate)
                    addAll(response.data)
                }

                _allApprovalRequests.value = currentList
                cancelSelection()

                viewModelScope.launch {
                    _toastMessage.emit(App.appContext.getString(
                        if (action == ApprovalAction.Approve) R.string.requests_administration_requests_approved else R.string.requests_administration_requests_rejected))
                }

            } else if (response is NetworkResponse.Failure) {
                _showLoadingDialog.value = false
                _swipeActionErrorMessage.emit(response.data.prettyErrorMessage())
            }
        }
    }

    /**
     * Hides the dialog and stores false, so later instances created for the same user start with
     * it hidden. apply writes asynchronously.
     */
    fun markOnboardingComplete() {
        _showOnboardingDialog.value = false
        sharedPrefs
            .edit()
            .putBoolean(SHOW_ONBOARDING, false)
            .apply()
    }

    /**
     * Hides the dialog only in memory; the stored flag stays true, so the next instance shows it
     * again.
     */
    fun skipOnboardingTillNextTime() {
        _showOnboardingDialog.value = false
    }
// endregion
}
