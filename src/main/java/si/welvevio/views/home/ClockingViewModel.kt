/*
 * Holds the home clocking screen's state as `LiveData` and fetches it through the user, statistics
 * and clocking clients. The geofencing manager supplies location, beacons and clocking points, and
 * these decide whether clocking is allowed and what each request carries. A clock action publishes
 * `ClockEventState` values, then reloads the status and the presence. Favorites are ids kept in
 * shared preferences. They are resolved only against buttons in the loaded clocking status, so the
 * grid, the more menu and the favorites all stay empty until a status has arrived.
 */
package si.welvevio.views.home

import android.bluetooth.BluetoothAdapter
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import retrofit2.Call
import si.welvevio.App
import si.welvevio.R
import si.welvevio.data.ClockStatusRepository
import si.welvevio.data.ClockingClient
import si.welvevio.data.StatisticsClient
import si.welvevio.data.SystemSettingsRepository
import si.welvevio.data.UserClient
import si.welvevio.data.interfaces.ClockEventResponseHandler
import si.welvevio.data.interfaces.ClockingStatusResponseHandler
import si.welvevio.data.interfaces.EmptyResponseHandler
import si.welvevio.data.interfaces.PresenceResponseHandler
import si.welvevio.geofencing.GeoFenceEvent
import si.welvevio.geofencing.GeoFencingManager
import si.welvevio.helpers.LoginManager
import si.welvevio.helpers.SingleLiveEvent
import si.welvevio.models.api.ClockButtonData
import si.welvevio.models.api.ClockEvent
import si.welvevio.models.api.ClockingPoint
import si.welvevio.models.api.ClockingStatus
import si.welvevio.models.api.Presence
import si.welvevio.models.api.User
import si.welvevio.models.local.Error
import si.welvevio.models.local.SystemSettings
import si.welvevio.network.responseCallAdapter.NetworkResponse

/**
 * Key, inside the "login" preferences file, for the set of favorited `eventDefinitionId`s.
 */
private const val SP_CLOCK_FAVORITES = "favoriteClockButtons"

class ClockingViewModel(
    loginManager: LoginManager = LoginManager,
    private val geoFenceManager: GeoFencingManager = GeoFencingManager(),
    private val clockingClient: ClockingClient = ClockingClient(),
    private val statisticsClient: StatisticsClient = StatisticsClient(),
    private val userClient: UserClient = UserClient()
) : ViewModel() {

    //Properties
    private val _clockingStatus = MutableLiveData<ClockingStatus>()
    val clockingStatus: LiveData<ClockingStatus> = _clockingStatus

    private val _clockingStatusError = SingleLiveEvent<Error>()
    val clockingStatusError: LiveData<Error> = _clockingStatusError

    /**
     * Seeded synchronously from the logged-in user, so the privilege checks work before `loadUser`
     * returns.
     */
    private val _user = MutableLiveData(loginManager.getCurrentUser())
    val user: LiveData<User?> = _user

    val geoFenceEvent: LiveData<GeoFenceEvent>
        get() = geoFenceManager.geoFenceEvent

    private val _clockEventState = SingleLiveEvent<ClockEventState>()
    val clockEventState: LiveData<ClockEventState> = _clockEventState

    //Show temporary messages to the user
    private val _showTemporaryMessage = SingleLiveEvent<String>()
    val showTemporaryMessage: LiveData<String> = _showTemporaryMessage

    //Whether or not to show the clocking selection menu
    private val _showClockSelectionMenu = SingleLiveEvent<List<ClockButtonData>>()
    val showClockSelectionMenu: LiveData<List<ClockButtonData>> = _showClockSelectionMenu

    private val _presenceStatus = MutableLiveData<Presence>()
    val presenceStatus: LiveData<Presence> = _presenceStatus

    private val _systemSettings = MutableLiveData<SystemSettings>()
    val systemSettings: LiveData<SystemSettings> = _systemSettings

    private val _favoritedButtons = MutableLiveData<List<ClockButtonData>>()
    val favoritedButtons: LiveData<List<ClockButtonData>> = _favoritedButtons

    //Calls
    private var clockCall: Call<*>? = null
    /**
     * Set on every status load, even one that later fails. `loadClockingStatusIfNeeded` compares
     * new params against it.
     */
    private var lastClockingStatusRequestParams: ClockingStatusRequestParams? = null

    //Methods
    private val geoFenceFulfilled: Boolean
        get() = user.value?.geoFencing == false || geoFenceManager.isWithinGeoFence

    /**
     * A null user counts as not requiring location, so this passes.
     */
    private val locationFulfilled: Boolean
        get() = geoFenceManager.location != null || user.value?.requestLocationOnClocking != true

    /**
     * Defaults to true until settings have loaded.
     */
    val showBalances: Boolean
        get() = systemSettings.value?.showBalances ?: true

    val hasMobileClockingPrivilege: Boolean
        get() = user.value?.hasMobileClockingPrivilege ?: true

    val clockingPrivilegesFulfilled: Boolean
        get() = hasMobileClockingPrivilege && geoFenceFulfilled && locationFulfilled

    val foundClockingPoints: List<ClockingPoint>
        get() = geoFenceManager.detectedClockingPoints

    val hasLocationPermission: Boolean
        get() = geoFenceManager.hasLocationPermission

    val hasRemoteBeacons: Boolean
        get() = geoFenceManager.getAllBeacons().isNotEmpty()

    fun isBluetoothEnabled(): Boolean {
            // A device without a Bluetooth adapter reports false.
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ?: return false
            return bluetoothAdapter.isEnabled
        }

    val lastEventTimeStamp: DateTime?
        get() = clockingStatus.value?.presence?.eventTimestamp

    val isClockingInProgress: Boolean
        get() = clockCall != null

    val geoFencing: Boolean
        get() = user.value?.geoFencing ?: false

    val locationRequired: Boolean
        get() = user.value?.requestLocationOnClocking ?: false

    val locationOrClockingPointRequired: Boolean
        get() = geoFencing || locationRequired

    val canViewHistory: Boolean
        get() = user.value?.canViewHistory ?: false

    fun requestLocationPermission(fragment: Fragment) {
        geoFenceManager.requestLocationPermission(fragment)
    }

    fun clockButtonClicked(clockButtonData: ClockButtonData, buttonIsEnabled: Boolean) {
        // A tap on a disabled button shows a warning only when the geofence check fails. Any other
        // reason for being disabled is silent.
        if (!buttonIsEnabled) {
            if (!this.geoFenceFulfilled) {
                _showTemporaryMessage.value =
                    App.appContext.getString(R.string.clocking_unapproved_location_warning)
            }
            return
        }

        // Privileges are checked again here because the geofence or location state may have
        // changed since the button was rendered.
        if (!clockingPrivilegesFulfilled) return

        performClockAction(clockButtonData)
    }

    fun clockButtonClicked(clockButtonData: List<ClockButtonData>, buttonIsEnabled: Boolean) {
        if (buttonIsEnabled) {
            // A grouped button opens a selection menu instead of clocking directly.
            _showClockSelectionMenu.value = clockButtonData
        }
    }

    fun startGeoFencing() {
        if (user.value?.hasMobileClockingPrivilege != true) return

        // Geofence results are reset before tracking restarts, so earlier results do not carry
        // over.
        geoFenceManager.resetGeoFenceInfo()
        geoFenceManager.startLocationUpdates()
        geoFenceManager.startRangingBeacons()
    }

    fun isLocationEnabled(context: Context): Boolean {
        return geoFenceManager.isLocationEnabled(context)
    }

    fun stopGeoFencing() {
        geoFenceManager.stopLocationUpdates()
    }

    fun loadUser() {
        viewModelScope.launch {
            val userNetworkResponse = userClient.getUser();
            if (userNetworkResponse is NetworkResponse.Success) {
                _user.value = userNetworkResponse.data
            }
        }
    }

    fun loadSystemSettings() {
        viewModelScope.launch {
            SystemSettingsRepository.loadSystemSettings().let { response ->
                if (response is NetworkResponse.Success) {
                    _systemSettings.postValue(response.data)
                    // The presence request is made only after settings load successfully.
                    loadPresenceStatus()
                }
            }
        }
    }

    fun selectClockingPoint(clockingPoint: ClockingPoint) {
        geoFenceManager.manuallySelectedClockingPoint = clockingPoint
    }

    fun loadClockingStatusIfNeeded() {
        val params = prepareClockingStatusRequestParams()
        // A reload happens when the beacon changed, when either location is missing, or when the
        // device moved more than 20 m. Example: same beacon and 15 m apart gives no request; 25 m
        // apart reloads. The first call always loads, because there are no previous params to
        // compare against.
        val sameBeaconCheck = params.beacon == lastClockingStatusRequestParams?.beacon
        val locationDifferenceOverThreshold = if (params.location != null &&
            lastClockingStatusRequestParams?.location != null
        ) {
            params.location.distanceTo(lastClockingStatusRequestParams!!.location!!) > 20f
        } else {
            true
        }

        if (!sameBeaconCheck || locationDifferenceOverThreshold) {
            loadClockingStatus(params)
        }
    }

    /**
     * Load the status of the clocking from the API.
     * @param params The parameters to be used for the request.
     */
    fun loadClockingStatus(params: ClockingStatusRequestParams? = null) {
        val newClockingStatusRequestParams = params ?: prepareClockingStatusRequestParams()
        // Stored before the request is sent, so later `IfNeeded` checks compare against this
        // attempt whether it succeeds or not.
        lastClockingStatusRequestParams = newClockingStatusRequestParams
        clockingClient.getClockingStatus(
            location = newClockingStatusRequestParams.location,
            beaconId = newClockingStatusRequestParams.beacon?.id,
            clockingPointId = lastClockingStatusRequestParams!!.clockingPointId,
            object : ClockingStatusResponseHandler {
                override fun onFailure(error: Error) {
                    // An error is surfaced only if no status has ever loaded. Later failures keep
                    // the previous status without a message.
                    if (_clockingStatus.value == null) {
                        _clockingStatusError.value = error
                    }
                }

                override fun onClockingStatusReceived(clockingStatus: ClockingStatus?) {
                    clockingStatus?.let {
                        _clockingStatus.value = it
                        updateClockStatusCache(it)
                        // Favorites are rebuilt because they resolve against the buttons of the
                        // new status.
                        fetchFavoritedButtons()
                    }
                }
            }
        )
    }

    /**
     * Perform an action related to the clock button.
     *
     * @param clockData The data of the clock button.
     */
    private fun performClockAction(clockData: ClockButtonData) {
        // `Adding` is published before the request so the UI can react at once.
        _clockEventState.value = ClockEventState.Adding(clockData)
        // get correct clocking point id
        val clockingPointId = geoFenceManager.manuallySelectedClockingPoint?.id
            ?: geoFenceManager.detectedClockingPoints.firstOrNull()?.id
        val beacon = geoFenceManager.manuallySelectedClockingPoint?.detectedBeacon
            ?: geoFenceManager.detectedClockingPoints.firstOrNull()?.detectedBeacon

        clockCall = clockingClient.createEvent(
            eventId = clockData.eventDefinitionId,
            clockingPointId = clockingPointId,
            location = geoFenceManager.location,
            beaconId = beacon?.id,
            comment = null,
            object : ClockEventResponseHandler {
                override fun onClockEventReceived(clockEvent: ClockEvent?) {
                    clockCall = null
                    clockEvent?.let {
                        // `showUndo` is true for each successful event. The status and presence
                        // reload to reflect it.
                        _clockEventState.value = ClockEventState.Success(it, true)
                        loadClockingStatus()
                        loadPresenceStatus()
                    } ?: run {
                        _clockEventState.value = ClockEventState.Failure(
                            Error("Unknown error while adding event.")
                        )
                    }
                }

                override fun onFailure(error: Error) {
                    clockCall = null
                    _clockEventState.value = ClockEventState.Failure(error)
                }
            }
        )
    }

    fun loadPresenceStatus() {
        // Nothing is requested while balances are hidden, and request failures are ignored.
        if (!showBalances) return
        statisticsClient.getPresenceStatus(object : PresenceResponseHandler {
            override fun onFailure(error: Error) {
            }

            override fun onPresenceReceived(presence: Presence?) {
                presence?.let {
                    _presenceStatus.value = presence
                }
            }
        })
    }

    fun undoClockEvent(clockEvent: ClockEvent) {
        // Check if event is still being undone
        if (_clockEventState.value is ClockEventState.Undoing) return

        _clockEventState.value = ClockEventState.Undoing(clockEvent)
        clockingClient.undoEvent(clockEvent.id, object : EmptyResponseHandler {
            override fun onSuccess() {
                loadClockingStatus()
            }

            override fun onFailure(error: Error) {
                _clockEventState.value = ClockEventState.Failure(error)
            }
        })
    }

    /**
     * Updates the clock status cache with the provided clocking status.
     *
     * @param clockingStatus The clocking status to update the cache with.
     */
    private fun updateClockStatusCache(clockingStatus: ClockingStatus) {
        // A status without presence leaves the cache unchanged.
        val presence = clockingStatus.presence ?: return
        val clockStatusRepository = ClockStatusRepository()
        clockStatusRepository.clockStatus = presence
    }

    /**
     * Prepare the parameters for the clocking status request.
     *
     * @return ClockingStatusRequestParams containing the prepared parameters.
     */
    private fun prepareClockingStatusRequestParams(): ClockingStatusRequestParams =
        ClockingStatusRequestParams(
            location = geoFenceManager.location,
            beacon = geoFenceManager.manuallySelectedClockingPoint?.detectedBeacon
                ?: geoFenceManager.detectedClockingPoints.firstOrNull()?.detectedBeacon,
            clockingPointId = geoFenceManager.manuallySelectedClockingPoint?.id
                ?: geoFenceManager.detectedClockingPoints.firstOrNull()?.id
        )

    //FAVORITES LOGIC
    fun clockButtonFavoriteStatusChanged(clockButtonDefinitionId: String, isFavorited: Boolean) {
        val sharedPrefs = App.appContext.getSharedPreferences("login", Context.MODE_PRIVATE)
        // The code edits a copy because the set returned by `getStringSet` must not be modified in
        // place.
        val favorites =
            sharedPrefs.getStringSet(SP_CLOCK_FAVORITES, null)?.toMutableSet() ?: mutableSetOf()

        //toggle favorite status
        favorites.remove(clockButtonDefinitionId)
        // Removing and then re-adding makes both directions idempotent. Favoriting twice keeps one
        // entry, and unfavoriting an id that is absent changes nothing.
        if (isFavorited) {
            favorites.add(clockButtonDefinitionId)
        }

        sharedPrefs.edit().putStringSet(SP_CLOCK_FAVORITES, favorites).apply()
        fetchFavoritedButtons()
    }

    private fun fetchFavoritedButtons() {
        val sharedPrefs = App.appContext.getSharedPreferences("login", Context.MODE_PRIVATE)
        val favorites = sharedPrefs.getStringSet(SP_CLOCK_FAVORITES, emptySet())
        val favoritedButtons = mutableListOf<ClockButtonData>()

        // Only buttons past the first three can resolve. Stored ids that match none of them are
        // skipped. The result follows the set's iteration order.
        favorites?.forEach { definitionId ->
            val button =
                getClockButtonsForMoreMenu()?.find { it.eventDefinitionId == definitionId }
            button?.let {
                favoritedButtons.add(it)
            }
        }

        _favoritedButtons.postValue(favoritedButtons)
    }

    fun getClockButtonsForButtonGrid(): List<ClockButtonData> {
        val buttons = clockingStatus.value?.buttons
        val clockButtonsForDisplay = mutableListOf<ClockButtonData>()

        // Add first 3 buttons
        buttons?.getOrNull(0)?.let { clockButtonsForDisplay.add(it) }
        // The grid always starts with up to three buttons, taken in status order.
        buttons?.getOrNull(1)?.let { clockButtonsForDisplay.add(it) }
        buttons?.getOrNull(2)?.let { clockButtonsForDisplay.add(it) }

        // Add buttons present in favorites, without duplication
        favoritedButtons.value?.forEach { favQuickAction ->
            if (!getClockButtonsForMoreMenu()?.takeIf { it.size == 1 }.orEmpty()
                    .any { it.eventDefinitionId == favQuickAction.eventDefinitionId }
            ) {
                // Favorites already present among the first three are not added again.
                if (!clockButtonsForDisplay.any { it.eventDefinitionId == favQuickAction.eventDefinitionId }) {
                    clockButtonsForDisplay.add(favQuickAction)
                }
            }
        }
        return clockButtonsForDisplay
    }

    fun getClockButtonsForMoreMenu(): List<ClockButtonData>? {
        val buttons = clockingStatus.value?.buttons
        // This returns every button from index 3 onward, which is empty when there are three or
        // fewer. It is null when no status has loaded.
        return buttons?.filterIndexed { index, _ -> index >= 3 }
    }

    override fun onCleared() {
        super.onCleared()
        // Tears down the geofencing manager when the view model is cleared.
        geoFenceManager.destroy()
    }
}
