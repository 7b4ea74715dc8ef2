/*
 * Drives the home clocking screen: a grid of clock buttons, a geofence indicator with its status
 * text, a presence panel showing balances, and a short-lived status banner for clock actions. The
 * fragment holds no business state of its own. It reads everything from ClockingViewModel,
 * re-renders when the LiveData streams registered in initData emit, and sends taps back to the
 * ViewModel. onResume starts loading and geofencing and onPause stops geofencing, so the two must
 * stay paired. View access goes through binding, which is only valid between onCreateView and
 * onDestroyView, so callbacks that run later check _binding instead.
 */
package si.welvevio.views.home

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import com.google.android.material.snackbar.BaseTransientBottomBar.LENGTH_LONG
import com.google.android.material.snackbar.BaseTransientBottomBar.LENGTH_SHORT
import com.google.android.material.snackbar.Snackbar

import org.joda.time.DateTime

import si.welvevio.R
import si.welvevio.databinding.FragmentClockingBinding
import si.welvevio.geofencing.GeoFenceEvent
import si.welvevio.helpers.BuildFlavor
import si.welvevio.helpers.Dialogs
import si.welvevio.helpers.TextFormatter
import si.welvevio.helpers.dpToPx
import si.welvevio.models.api.ClockButtonData
import si.welvevio.models.api.ClockEvent
import si.welvevio.models.api.Presence
import si.welvevio.models.api.PresenceStatus
import si.welvevio.models.local.Error
import si.welvevio.models.local.SystemSettings
import si.welvevio.views.common.AlertDialog
import si.welvevio.views.common.bottomSheet.BottomSheetItem
import si.welvevio.views.common.bottomSheet.BottomSheetItemsDialog
import si.welvevio.views.history.HistoryActivity
import si.welvevio.views.home.actionsBottomSheet.ActionsBottomSheet

class ClockingFragment : Fragment() {

    /**
     * Scoped to this fragment through viewModels(), so the ViewModel outlives view re-creation and
     * keeps loaded data across it.
     */
    private val viewModel: ClockingViewModel by viewModels()

    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView. Code that
     * may run later, such as posted runnables, must read _binding and handle null.
     */
    private val binding: FragmentClockingBinding get() = _binding!!
    private var _binding: FragmentClockingBinding? = null

    /**
     * The one error dialog currently shown. It is replaced only through setDialog, which dismisses
     * the previous one first, and it is dismissed in onDestroy.
     */
    private var dialog: AlertDialog? = null

    /**
     * hides the clocking status layout after a delay
     */
    private var statusDelayHandler: Handler? = null

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built the fragment. Its pending messages are dropped in onPause.
     */
    private val iconStateHandler = Handler()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToParent is false because the fragment manager attaches the returned root itself.
        _binding = FragmentClockingBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity).supportActionBar?.setTitle(R.string.app_name)
        viewModel.requestLocationPermission(this)

        initUi()
        // initData runs after initUi because the observers call methods such as updateClockingUi
        // that rely on the state view and geofence indicator that initUi configures. Observers are
        // tied to viewLifecycleOwner, so they are removed with the view and registered again for a
        // new one.
        initData()
    }

    override fun onResume() {
        super.onResume()

        // Recomputed on every resume because the location permission or the device location switch
        // may have changed while the screen was not visible.
        binding.geoFenceIndicator.hasLocationAbility = viewModel.hasLocationPermission && viewModel.isLocationEnabled(requireContext())
        binding.geoFenceIndicator.reset()

        // The panel stays hidden until presenceStatus emits and updatePresenceStatus decides
        // whether balances are shown.
        hidePresenceView()
        viewModel.loadUser()
        viewModel.loadSystemSettings()
        viewModel.loadClockingStatus()
        // Started here and stopped in onPause, so geofencing only runs while the screen is in the
        // foreground.
        viewModel.startGeoFencing()
    }

    override fun onPause() {
        super.onPause()

        // The actions sheet lives in childFragmentManager, which lets dismissActionsSheetIfNeeded
        // find and close it before the screen goes to the background.
        dismissActionsSheetIfNeeded()
        iconStateHandler.removeCallbacksAndMessages(null)
        viewModel.stopGeoFencing()
    }

    override fun onDestroy() {
        super.onDestroy()

        dialog?.dismiss()
        statusDelayHandler?.removeCallbacksAndMessages(null)
        // The pending hide was already removed in onDestroyView. Setting the handler to null here
        // also drops the handler itself.
        statusDelayHandler = null
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Releases the view hierarchy. The fragment instance can outlive its view, so the pending
        // hide, which reads the binding, goes with it.
        statusDelayHandler?.removeCallbacksAndMessages(null)
        _binding = null
    }

    /**
     * Allows at most one dialog at a time. Passing null only dismisses the current one.
     */
    private fun setDialog(dialog: AlertDialog?) {
        this.dialog?.dismiss()
        this.dialog = dialog
    }

    private fun initUi() {
        updateGeoFenceVisibilities()

        // The loading state stays until updateClockingUi sees a non-null clocking status and hides
        // the state view. Retry reloads both the user and the status, because the button grid
        // depends on both.
        binding.stateView.showLoadingState()
        binding.stateView.onRetry = {
            viewModel.loadUser()
            viewModel.loadClockingStatus()
        }

        showNoMobileClockingErrorIfNecessary()

        // These views start hidden. updateClockingUi, updateHistoryNavigationLinks and
        // updatePresenceStatus show them once data arrives.
        binding.clockingStatusLayout.visibility = View.GONE
        hidePresenceView()
        binding.historyButton.visibility = View.GONE

        // The empty-state text is chosen only once, here. Later user updates change
        // locationRequired and clockingPointRequired on the indicator but leave this string as it
        // is.
        binding.geoFenceIndicator.setUp(
            loadingStateStringRes = R.string.clocking_geofence_searching,
            emptyStateStringRes = if (viewModel.locationOrClockingPointRequired)
                R.string.clockinglocation_not_found
            else
                R.string.clocking_no_location,
            locationRequired = viewModel.locationRequired,
            clockingPointRequired = viewModel.geoFencing,
            hasLocationAbility = viewModel.hasLocationPermission && viewModel.isLocationEnabled(requireContext()))
        // The indicator's searching or idle state affects which geofence rows make sense, so every
        // change re-runs the visibility rules.
        binding.geoFenceIndicator.onLoadingStateChange = {
            updateGeoFenceVisibilities()
        }

        // handle on click
        binding.clockingStatusLayout.setOnClickListener {
            hideStatusLayout()
        }

        binding.geoFenceIndicator.setOnClickListener {
            showClockingPointSelectionMenu()
        }

        binding.statusTimestampLayout.setOnClickListener {
            // Both entry points open history on the last event's day. navigateToHistory does
            // nothing without the history privilege.
            navigateToHistory(viewModel.lastEventTimeStamp)
        }

        binding.historyButton.setOnClickListener {
            navigateToHistory(viewModel.lastEventTimeStamp)
        }
    }

    private fun initData() {
        // Both the status observer and the user observer rebuild the clock UI, because button
        // availability depends on the status and privileges depend on the user.
        viewModel.clockingStatus.observe(viewLifecycleOwner) {
            updateClockingUi()
            updateGeoFenceVisibilities()
        }

        // Errors are routed through showErrorState, which ignores them once any status has been
        // loaded.
        viewModel.clockingStatusError.observe(viewLifecycleOwner) { error ->
            showErrorState(error)
        }

        viewModel.user.observe(viewLifecycleOwner) {
            updateClockingUi()
            binding.geoFenceIndicator.clockingPointRequired = viewModel.geoFencing
            binding.geoFenceIndicator.locationRequired = viewModel.locationRequired
        }

        viewModel.geoFenceEvent.observe(viewLifecycleOwner) { event ->
            handleGeoFenceEvent(event)
        }

        viewModel.clockEventState.observe(viewLifecycleOwner) { state ->
            handleClockEventState(state)
        }

        viewModel.showTemporaryMessage.observe(viewLifecycleOwner) { message ->
            showSnackbar(message)
        }

        viewModel.showClockSelectionMenu.observe(viewLifecycleOwner) { buttons ->
            showClockingSelectionMenu(buttons)
        }

        viewModel.presenceStatus.observe(viewLifecycleOwner) { status ->
            updatePresenceStatus(status)
        }

        viewModel.systemSettings.observe(viewLifecycleOwner) { settings ->
            updateResponseBalanceType(settings.responseBalanceType)
        }

        viewModel.favoritedButtons.observe(viewLifecycleOwner) {
            populateClockButtonsGrid()
        }
    }

    /**
     * Adding and Undoing disable every button and show the banner, which hides itself after 2000
     * ms. Buttons are enabled again only by updateClockButtonStates, when a later status, user or
     * favorites emission rebuilds the grid. Failure hides the banner at once and shows an error
     * dialog that replaces any previous one.
     */
    private fun handleClockEventState(state: ClockEventState) {
        when (state) {
        is ClockEventState.Adding -> {
            disableClockButtons()
            showClockingActionLoadingStatus(R.drawable.ic_adding_clock, R.string.clocking_adding_event)
        }
        is ClockEventState.Undoing -> {
            disableClockButtons()
            showClockingActionLoadingStatus(R.drawable.ic_undoing_clock, R.string.clocking_undoing_event)
        }
        is ClockEventState.Success -> {
            if (state.showUndo) {
                showClockConfirmationSnackbar(state.event)
            }
        }
        is ClockEventState.Failure -> {
            hideStatusLayout()
            setDialog(Dialogs.showErrorDialog(requireContext(), state.error.prettyErrorMessage()))
        }
        }
    }

    private fun handleGeoFenceEvent(event: GeoFenceEvent) {
        updateGeoFenceVisibilities()

        when (event) {
            is GeoFenceEvent.PermissionChange -> {

                // Both the permission and the device location setting are required. Either one
                // missing leaves the indicator in its no-location state after the reset.
                val hasPermissionOrEnabledLocation = viewModel.hasLocationPermission && viewModel.isLocationEnabled(requireContext())
                binding.geoFenceIndicator.hasLocationAbility = hasPermissionOrEnabledLocation
                binding.geoFenceIndicator.reset()

                // restart geo fencing now that location is available
                if (hasPermissionOrEnabledLocation) {
                    // Geofencing is only restarted when location can actually be used. Otherwise
                    // the indicator stays reset.
                    viewModel.startGeoFencing()
                }
            }

            is GeoFenceEvent.LocationDetected -> {
                updateClockingUi()
                binding.geoFenceIndicator.gpsLocation = event.location
            }

            is GeoFenceEvent.DetectedClockingPointsChanged -> {
                // A change in detected clocking points may change which clock actions are
                // available. The ViewModel decides whether a reload is needed.
                viewModel.loadClockingStatusIfNeeded()
                binding.geoFenceIndicator.clockingPoints = event.clockingPoints
            }

            is GeoFenceEvent.ManuallySelectedClockingPointChanged -> {
                binding.geoFenceIndicator.selectedClockingPoint = event.clockingPoint
            }
        }
    }

    /**
     * Once a status is loaded, the stale content stays on screen and later load errors are
     * ignored.
     */
    private fun showErrorState(error: Error) {
        // we only show error state if we don't have the clocking status
        if (viewModel.clockingStatus.value == null) {
            binding.stateView.showErrorState(error)
            updateGeoFenceVisibilities()
        }
    }

    private fun showSnackbar(message: String) =
        Snackbar.make(binding.snackContainer, message, LENGTH_SHORT).show()

    /**
     * false selects the neutral text colour, so the disabled message is not shown in red. The
     * indicator is hidden because location data is irrelevant without the privilege.
     */
    private fun showNoMobileClockingErrorIfNecessary() {
        if (!viewModel.hasMobileClockingPrivilege) {
            setBottomErrorText(R.string.clocking_mobile_disabled, false)
            binding.geoFenceIndicator.visibility = View.GONE
        }
    }

    /**
     * The undo action passes back the exact event from the Success state. The ViewModel then emits
     * Undoing, which disables the buttons again.
     */
    private fun showClockConfirmationSnackbar(clockEvent: ClockEvent) =
        Snackbar.make(binding.snackContainer, R.string.clocking_event_added, LENGTH_LONG)
            .setAction(R.string.clocking_undo) { viewModel.undoClockEvent(clockEvent) }
            .show()

    /**
     * Favourite flags are matched by eventDefinitionId. If favourites have not loaded, every entry
     * is shown as not favourited. Inside onTap, `it` is still the ClockButtonData from map, and
     * the button's own enabled flag goes with it.
     */
    private fun showClockingSelectionMenu(buttons: List<ClockButtonData>) {

        val favoriteButtons = viewModel.favoritedButtons.value

        val items = buttons.map {
            ActionsBottomSheet.Action(
                id = it.eventDefinitionId,
                title = it.title,
                showIndicator = true,
                indicatorColor = it.colorData.color,
                enabled = it.enabled,
                isFavorited = favoriteButtons?.any { favButton -> favButton.eventDefinitionId == it.eventDefinitionId }
                    ?: false,
                onTap = { viewModel.clockButtonClicked(it, it.enabled) },
                onFavoriteTap = { newStatus ->
                    viewModel.clockButtonFavoriteStatusChanged(
                        clockButtonDefinitionId = it.eventDefinitionId,
                        isFavorited = newStatus
                    )
                })
        }

        val actionSheet = ActionsBottomSheet.newInstance(ArrayList(items))
        // Shown on childFragmentManager so that dismissActionsSheetIfNeeded can find the sheet.
        actionSheet.show(childFragmentManager, null)
    }

    private fun updateClockingUi() {

        val clockingStatus = viewModel.clockingStatus.value

        if (clockingStatus != null) {
            binding.stateView.hide()
            updateHistoryNavigationLinks()
        }

        val presence = clockingStatus?.presence

        binding.greetingTextView.text = clockingStatus?.greetingLocalized
        // The greeting is shown only before the first clock-in of the day. With no status,
        // presence is null and the greeting is hidden.
        binding.greetingTextView.visibility = if (presence?.status == PresenceStatus.NOT_CLOCKED_IN_YET) View.VISIBLE
        else View.GONE

        binding.statusTextView.text = presence?.statusTextLocalized
        // The AllHours flavour always shows the status line. Other flavours show it only during an
        // all-day absence.
        binding.statusTextView.visibility = if (BuildFlavor.isAllHours() || presence?.status == PresenceStatus.ON_ALL_DAY_ABSENCE) View.VISIBLE
        else View.GONE

        val lastEventCaption = presence?.lastEventTimeStampTextLocalized
        // The timestamp row, which also opens history, appears only when the presence has a
        // last-event caption.
        if (lastEventCaption != null) {
            binding.statusTimestampLayout.visibility = View.VISIBLE
            binding.statusTimestampTextView.text = lastEventCaption
            binding.statusDefinitionTextView.text = presence?.clockingDefinitionName
        } else {
            binding.statusTimestampLayout.visibility = View.GONE
        }

        populateClockButtonsGrid()
        // Re-applied after every render so the disabled message stays visible when the user lacks
        // mobile clocking.
        showNoMobileClockingErrorIfNecessary()
    }

    private fun updateHistoryNavigationLinks() {

        binding.historyButton.visibility = if (viewModel.canViewHistory) View.VISIBLE else View.GONE
    }

    /**
     * Only switches the panel titles between balance and overtime wording. Any other type leaves
     * the current titles as they are.
     */
    private fun updateResponseBalanceType(responseBalanceType: SystemSettings.ResponseBalanceType) {
        when(responseBalanceType) {
            SystemSettings.ResponseBalanceType.Balance -> {
                binding.presenceView.runningBalanceTitleTextView.text = getString(R.string.history_presence_running_balance)
                binding.presenceView.dailyBalanceTitleTextView.text = getString(R.string.history_presence_daily_balance)
            }
            SystemSettings.ResponseBalanceType.Overtime -> {
                binding.presenceView.runningBalanceTitleTextView.text = getString(R.string.history_presence_running_overtime)
                binding.presenceView.dailyBalanceTitleTextView.text = getString(R.string.history_presence_daily_overtime)
            }
            else -> {
            }
        }
    }

    /**
     * The clicked view's parent must be a ClockButton, otherwise the cast throws
     * ClassCastException.
     */
    private val clockButtonClickListener = View.OnClickListener { v ->

        val clockButton = v.parent as ClockButton

        // A grid button carries clockButtonData. The extra "more" button carries
        // clockButtonDataList, and its first entry stands in as the single button.
        val singleClockButton = clockButton.clockButtonData ?: clockButton.clockButtonDataList?.firstOrNull()
        val registeredClockButtons = clockButton.clockButtonDataList

        // Example: a list of 3 sends all three to the ViewModel. A list of 1 is clicked as a
        // single button. A null data value with an empty list does nothing.
        val isRegisteredClockButton = (registeredClockButtons?.size ?: 0) > 1

        singleClockButton?.let {
            if (isRegisteredClockButton) {
                viewModel.clockButtonClicked(registeredClockButtons!!, clockButton.isEnabled)
            } else {
                viewModel.clockButtonClicked(it, clockButton.isEnabled)
            }
        }
    }

    /**
     * Rebuilds every button view on each call: one per grid button, plus one "more" button holding
     * the whole menu list when that list is non-empty. States are applied afterwards, because new
     * views start with their default enabled state.
     */
    private fun populateClockButtonsGrid() {

        val singleClockButtons = viewModel.getClockButtonsForButtonGrid()
        val registeredClockButtons = viewModel.getClockButtonsForMoreMenu()

        val clockButtons = mutableListOf<ClockButton>()

        singleClockButtons.forEach { button ->
            val clockButton = ClockButton(requireContext())
            clockButton.clockButtonData = button
            clockButton.setOnClickListener(clockButtonClickListener)
            clockButtons.add(clockButton)
        }

        if (!registeredClockButtons.isNullOrEmpty()) {
            val clockButton = ClockButton(requireContext())
            clockButton.clockButtonDataList = registeredClockButtons
            clockButton.setOnClickListener(clockButtonClickListener)
            clockButtons.add(clockButton)
        }

        binding.clockButtonsGridView.setButtons(clockButtons)

        updateClockButtonStates()
    }

    /**
     * While a clock event is in progress, the buttons stay disabled as set by disableClockButtons.
     * If there is no status or no button list, the views keep their default state.
     */
    private fun updateClockButtonStates() {
        // we do not want to mess with states of clock buttons if user is currently making a clock event
        if (viewModel.isClockingInProgress) {
            return
        }

        val clockingStatus = viewModel.clockingStatus.value

        if (clockingStatus != null) {

            val clockButtons = clockingStatus.buttons

            if (clockButtons != null) {

                val clockingPrivilegesFulfilled = viewModel.clockingPrivilegesFulfilled

                binding.clockButtonsGridView.forEachButtonView { button ->
                    button.clockButtonData?.eventDefinitionId?.let { eventDefinitionId ->

                        val correspondingClockButton = clockButtons.firstOrNull { it.eventDefinitionId == eventDefinitionId }

                        // Example: the status lists id 5 with enabled true and privileges are
                        // fulfilled, so the button for id 5 is enabled. If id 5 is missing from
                        // the status, that button is disabled.
                        button.isEnabled = correspondingClockButton != null && correspondingClockButton.enabled && clockingPrivilegesFulfilled
                    }

                    if (button.clockButtonDataList != null) {
                        // The "more" button is enabled if any menu entry is enabled. This check
                        // runs second, so it wins for a view that carries both data and a list.
                        button.isEnabled = viewModel.getClockButtonsForMoreMenu()?.any { it.enabled } == true && clockingPrivilegesFulfilled
                    }
                }
            }
        }
    }

    private fun disableClockButtons() = binding.clockButtonsGridView.forEachButtonView { it.isEnabled = false }

    /**
     * Red is for errors and text_dark for notices. Every call in this code passes false. The error
     * layout is always made visible.
     */
    private fun setBottomErrorText(text: Int, error: Boolean = true) {

        if (error) binding.geoFenceErrorTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
        else binding.geoFenceErrorTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_dark))

        binding.geoFenceErrorTextView.text = getString(text)

        binding.geoFenceErrorLayout.visibility = View.VISIBLE
    }

    /**
     * Posted so the panel is laid out before animating. _binding is checked because the runnable
     * may run after onDestroyView. The panel slides to y 0 over 150 ms.
     */
    private fun showPresenceView() =
        binding.presenceView.root.post {
            _binding?.let {
                it.presenceView.root.animate()
                    .y(0f)
                    .setDuration(150)
                    .start()
            }
        }

    private fun hidePresenceView() =
        binding.presenceView.root.post {
            _binding?.let {
                // Leaves a 1 dp sliver visible. Example: a height of 300 px at 3 px per dp gives y
                // = -300 + 3 = -297.
                it.presenceView.root.y = it.presenceView.root.height.toFloat() * -1f + dpToPx(requireContext(), 1.0)
            }
        }

    private fun updatePresenceStatus(presence: Presence) {
        if (viewModel.showBalances) {

            // Balances are shown only when both values are present. Otherwise both fields show "-"
            // so that one value is never shown without the other.
            if (presence.currentRunningBalanceMinutes != null && presence.currentBalanceMinutes != null) {
                binding.presenceView.dailyBalanceTextView.text = TextFormatter.minutesToHHMM(presence.currentBalanceMinutes)
                binding.presenceView.runningBalanceTextView.text = TextFormatter.minutesToHHMM(presence.currentRunningBalanceMinutes)
            } else {
                binding.presenceView.dailyBalanceTextView.text = "-"
                binding.presenceView.runningBalanceTextView.text = "-"
            }

            showPresenceView()
        } else {
            hidePresenceView()
        }
    }

    /**
     * A null day opens history without a specific day.
     */
    private fun navigateToHistory(onDay: DateTime? = null) {

        if (!viewModel.canViewHistory) {
            return
        }

        startActivity(HistoryActivity.createIntent(requireContext(), onDay))
    }

    private fun showClockingActionLoadingStatus(@DrawableRes icon: Int, @StringRes text: Int) {
        binding.clockingStatusImageView.setImageResource(icon)
        binding.clockingStatusTextView.setText(text)
        binding.clockingStatusLayout.visibility = View.VISIBLE

        statusDelayHandler?.removeCallbacksAndMessages(null)
        // Each call replaces any pending hide, so the banner stays visible for 2000 ms after the
        // latest action, not the first.
        statusDelayHandler = Handler().apply {
            postDelayed({ hideStatusLayout() }, 2000)
        }
    }

    private fun hideStatusLayout() {
        // Dropping the pending hide keeps a tap-to-dismiss from being followed by a redundant hide
        // callback.
        statusDelayHandler?.removeCallbacksAndMessages(null)
        statusDelayHandler = null

        binding.clockingStatusLayout.visibility = View.GONE
    }

    /**
     * The checks run in priority order, and each return exits the whole method, not only apply.
     * Order: no privilege, no status loaded, missing permission, disabled radios, then all clear.
     */
    private fun updateGeoFenceVisibilities() {
        binding.apply {

            if (!viewModel.hasMobileClockingPrivilege) {
                showNoMobileClockingErrorIfNecessary()
                return
            }

            // clocking status is not loaded
            if (viewModel.clockingStatus.value == null) {
                geoFenceLayout.visibility = View.GONE
                return
            }

            // user has no location permission but location or clocking point is required
            if (!viewModel.hasLocationPermission && viewModel.locationOrClockingPointRequired) {
                setBottomErrorText(R.string.clocking_location_no_permission, false)

            } else if (viewModel.hasRemoteBeacons && !viewModel.isBluetoothEnabled() ||// beacons are used but bluetooth is off
                (viewModel.locationOrClockingPointRequired && // or location is required
                        !viewModel.isLocationEnabled(requireContext())) // but disabled on device
            ) {

                // if both are disabled then show the combined error
                if (!viewModel.isBluetoothEnabled() && !viewModel.isLocationEnabled(requireContext())) {

                    setBottomErrorText(R.string.clocking_geo_fence_disabled, false)
                    binding.geoFenceLayout.visibility = View.VISIBLE

                    // else show the error for whichever is disabled
                } else {

                    if (!viewModel.isBluetoothEnabled()) {
                        setBottomErrorText(R.string.clocking_bluetooth_disabled, false)
                    } else {
                        setBottomErrorText(R.string.clocking_location_disabled, false)
                    }
                }
            } else {
                // When nothing blocks geofencing, the error row is hidden and only the indicator
                // area is shown.
                geoFenceErrorLayout.visibility = View.GONE
                geoFenceLayout.visibility = View.VISIBLE

                return
            }

            // Reached after the permission or radio messages, so the error row is shown together
            // with the geofence layout.
            geoFenceLayout.visibility = View.VISIBLE
        }
    }

    private fun showClockingPointSelectionMenu() {

        val clockingPoints = viewModel.foundClockingPoints.sortedBy { it.name }

        // A menu is offered only when there is a real choice, meaning at least two points sorted
        // by name.
        if (clockingPoints.size <= 1) {
            return
        }

        val items = mutableListOf<BottomSheetItem>()

        clockingPoints.forEach { cp ->
            items.add(BottomSheetItem(requireContext(), cp.name, object : BottomSheetItem.OnBottomSheetListener {
                override fun onClick() {
                    viewModel.selectClockingPoint(cp)
                }
            }))
        }

        // Shown on the activity's fragment manager, not childFragmentManager, so
        // dismissActionsSheetIfNeeded leaves this sheet alone.
        BottomSheetItemsDialog.newInstance(getString(R.string.clocking_point_selection_title), items).show(activity?.supportFragmentManager!!, null)
    }

    private fun dismissActionsSheetIfNeeded() {
        // Only the first ActionsBottomSheet found is checked, and it is dismissed only while it is
        // visible.
        childFragmentManager.fragments.filterIsInstance<ActionsBottomSheet>().firstOrNull()?.let {
            if (it.isVisible) {
                it.dismiss()
            }
        }
    }
}
