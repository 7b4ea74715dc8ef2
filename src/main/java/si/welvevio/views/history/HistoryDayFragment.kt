/*
 * Shows one day's history: a presence summary, a segmented timeline, and lists of absences,
 * clocking events and adjustments, with delete actions and a button for adding a request. Every
 * resume calls loadData. For today it also requests presence and clocking status through handler
 * callbacks. In all cases it fetches calculations for a three-day window in a coroutine, narrows
 * them to the shown day, and passes them to the presence view, the timeline view model and the
 * three lists. The shared fields calculations, presence and clockStatus decide whether
 * updateUiState shows the content or the state view, and whether the clocked-in alert is shown.
 */
package si.welvevio.views.history

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import kotlin.math.abs
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import si.welvevio.R
import si.welvevio.data.AbsenceClient
import si.welvevio.data.AdjustmentsRepository
import si.welvevio.data.ClockingClient
import si.welvevio.data.StatisticsClient
import si.welvevio.data.SystemSettingsRepository
import si.welvevio.data.interfaces.ClockingStatusResponseHandler
import si.welvevio.data.interfaces.PresenceResponseHandler
import si.welvevio.databinding.FragmentHistoryDayBinding
import si.welvevio.extensions.isAfterToday
import si.welvevio.extensions.isSameDay
import si.welvevio.extensions.isToday
import si.welvevio.helpers.BuildFlavor
import si.welvevio.helpers.Dialogs
import si.welvevio.helpers.LoginManager
import si.welvevio.helpers.TextFormatter
import si.welvevio.helpers.handleUnauthorizedError
import si.welvevio.models.api.Adjustment
import si.welvevio.models.api.ClockingStatus
import si.welvevio.models.api.Presence
import si.welvevio.models.api.User
import si.welvevio.models.api.UserCalculations
import si.welvevio.models.local.ClockTimeline
import si.welvevio.models.local.Error
import si.welvevio.models.local.SystemSettings
import si.welvevio.network.responseCallAdapter.NetworkResponse
import si.welvevio.views.addRequest.AddRequestActivity
import si.welvevio.views.common.AlertDialog

/**
 * Implements both handler interfaces so that the clients called in loadData can report presence
 * and clocking status back to this fragment.
 */
class HistoryDayFragment: Fragment(), PresenceResponseHandler, ClockingStatusResponseHandler {
    /**
     * Scoped to this fragment. The Compose timeline renders from it, and selecting a clocking in
     * the list writes the selected event id into it.
     */
    private val segmentedTimelineViewModel: SegmentedTimelineViewModel by viewModels()
    /**
     * Assigned in onCreate from the fragment arguments, so it is set before initUi and loadData
     * read it.
     */
    lateinit var date: DateTime
    lateinit var user: User
    lateinit var statisticsClient: StatisticsClient
    lateinit var clockClient: ClockingClient
    lateinit var systemSettings: SystemSettings

    /*
        Internal State
     */
    private var _binding: FragmentHistoryDayBinding? = null
    /**
     * The shown day's calculation after extractDailyCalculationFromResponse has narrowed it. It
     * stays null until the first successful load, and updateUiState and onFailure test it to
     * choose between content and state view.
     */
    internal var calculations: UserCalculations.DailyCalculation? = null
    private var presence: Presence? = null
    /**
     * Only requested when the date is today, so on other days it stays null and the clocked-in
     * alert stays hidden.
     */
    private var clockStatus: ClockingStatus? = null

    /**
     * Assigning a new value dismisses the previous dialog first, so assigning null just closes the
     * current one. The delete flows rely on this: success sets null to close the loading dialog,
     * and failure replaces it with an error dialog.
     */
    internal var dialog: AlertDialog? = null
        set(value) {
            field?.dismiss()
            field = value
        }

    /*
        Computed properties
     */
    private val binding get() = _binding!!

    companion object {
        const val ARG_DATE = "ARG_DATE"
        /**
         * Request codes for startActivityForResult. onActivityResult reloads only for the first
         * two, and only when the result is RESULT_OK.
         */
        const val REQUEST_MISSING_EVENT = 0
        const val REQUEST_ABSENCE = 1
        const val REQUEST_ADJUSTMENT = 2

        /**
         * Stores the date as a Serializable argument, so it survives fragment recreation and
         * onCreate can read it back.
         */
        fun createInstance(date: DateTime): HistoryDayFragment {
            val fragment = HistoryDayFragment()
            val args = Bundle()
            args.putSerializable(ARG_DATE, date)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        date = arguments?.getSerializable(ARG_DATE) as DateTime
        statisticsClient = StatisticsClient()
        clockClient = ClockingClient()
        systemSettings = SystemSettingsRepository.getSystemSettings()
        if (LoginManager.getCurrentUser() != null) {
            user = LoginManager.getCurrentUser()!!
        } else {
            handleUnauthorizedError()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentHistoryDayBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == REQUEST_MISSING_EVENT || requestCode == REQUEST_ABSENCE) && resultCode == Activity.RESULT_OK) {
            loadData()
        }
    }

    /**
     * Reloads on every resume, so the data is refreshed whenever the screen becomes visible again.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    /**
     * Setting dialog to null dismisses any open dialog through its setter before the binding is
     * released.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        dialog = null
        _binding = null
    }

    private fun initUi() {
        binding.apply {
            // Starts in the loading state with the content hidden; updateUiState reveals the
            // content once the needed data has arrived.
            stateView.showLoadingState()
            stateView.onRetry = {
                loadData()
            }

            absenceListView.title = getString(R.string.history_absences)
            clockingsListView.title = getString(R.string.history_clocking_events)

            adjustmentsListView.title = (
                getString(if (BuildFlavor.isTimeAndSpace()) R.string.history_interventions else R.string.history_adjustments)
            )

            contentLayout.visibility = View.GONE

            // Each list's delete option follows the matching permission on the current user.
            clockingsListView.canDeleteEvents = user.canDeleteClockings
            absenceListView.canDeleteEvents = user.canDeleteAbsences
            adjustmentsListView.canDeleteEvents = user.canDeleteAdjustments

            clockingsListView.onEventSelected = { segmentedTimelineViewModel.setSelectedClockingEventId(it) }
            clockingsListView.setOnDeleteClickListener { showEventDeleteConfirmationDialog { deleteClockEvent(it) } }
            absenceListView.setOnDeleteClickListener { showAbsenceDeleteConfirmationDialog(it) }
            adjustmentsListView.setOnDeleteClickListener { showEventDeleteConfirmationDialog { deleteAdjustmentEvent(it) } }

            // The second argument is true for today and past days. The lambda clears the selection
            // in all three lists, reloads the data and refreshes the alert.
            presenceView.setup(
                systemSettings.responseBalanceType,
                !date.isAfterToday()
            ) {
                clockingsListView.deselectAll()
                absenceListView.deselectAll()
                adjustmentsListView.deselectAll()
                loadData()
                updateClockedInAlert()
            }

            timelineComposeView.setContent {
                SegmentedTimelineView(segmentedTimelineViewModel)
            }

            // Picks the earliest-starting segment whose typeValue is 7, or null if there is none.
            // For example, matching segments starting at 14:00 and 09:00 give the 09:00 one, which
            // is passed to the add-request screen.
            addButton.setOnClickListener {
                val unpaidTimeSegment =
                    calculations?.calculationResultSegments?.filter { segment -> segment.typeValue == 7 }
                        ?.sortedBy { segment -> segment.startTime }?.firstOrNull()
                requireParentFragment().startActivityForResult(AddRequestActivity.getIntent(requireContext(), date, unpaidTimeSegment), REQUEST_MISSING_EVENT)
            }

            if (BuildFlavor.isTimeAndSpace()) {
                addButton.visibility = View.GONE
            }
        }
    }

    /**
     * For today, presence and clocking status are requested and arrive through onPresenceReceived
     * and onClockingStatusReceived. Calculations are always requested for the day before through
     * the day after; for a date of the 10th that is the 9th to the 11th. A null response is
     * ignored.
     */
    internal fun loadData() {
        if (date.isToday()) {
            statisticsClient.getPresenceStatus(this)
            clockClient.getClockingStatus(null, null, null, this)
        }
        lifecycleScope.launch {
            val previousDay = date.minusDays(1)
            val nextDay = date.plusDays(1)

            statisticsClient.getRecalculatedUserCalculations(previousDay, nextDay)?.let {
                handleUserCalculationsResponse(it)
            }

        }
    }

    private fun updateUiState() {
        if (calculations == null || (presence == null && date.isToday())) {
            // Content needs the calculations and, for today, the presence as well.
            binding.stateView.visibility = View.VISIBLE
            binding.contentLayout.visibility = View.GONE
        } else {
            binding.stateView.visibility = View.GONE
            binding.contentLayout.visibility = View.VISIBLE
        }
        updateClockedInAlert()
    }

    private fun updateClockedInAlert() {
        // False when any link in the chain is null, including on days other than today, where
        // clockStatus is never set.
        val isClockedIn = clockStatus?.presence?.status?.isClockedIn == true
        val remainingDuration =  presence?.currentBalanceMinutes

        // Update colors
        if (isClockedIn) {
            binding.clockedInAlertLayout.setBackgroundResource(
                if (binding.presenceView.isCollapsed) R.drawable.background_clocked_in_alert_green else R.drawable.background_clocked_in_alert_yellow
            )
            val textColor = ContextCompat.getColor(
                requireContext(),
                if (binding.presenceView.isCollapsed) R.color.clock_warning_text_collapsed else R.color.clock_warning_text_expanded
            )
            binding.clockedInAlertTitleTextView.setTextColor(textColor)
            binding.clockedInAlertDescriptionTextView.setTextColor(textColor)

            // The sign picks the string and the absolute value is formatted. For example, -75
            // minutes gives the negative string filled with minutesToHHMM(75). With no presence
            // the text is empty.
            val timeBalanceText = remainingDuration?.let {
                getString(
                    if (it < 0) R.string.history_presence_status_negative else R.string.history_presence_status_positive,
                    TextFormatter.minutesToHHMM(abs(remainingDuration))
                )
            } ?: ""

            val text =
                if (binding.presenceView.isCollapsed) timeBalanceText else getString(R.string.history_alert_calculations)
            binding.clockedInAlertDescriptionTextView.text = text
            binding.clockedInAlertDescriptionTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_SP, if (binding.presenceView.isCollapsed) 13f else 15f
            )

            binding.clockedInAlertTitleTextView.visibility =
                if (binding.presenceView.isCollapsed) View.VISIBLE else View.GONE
        }

        // Hidden when not clocked in; in that case the styling above is skipped.
        binding.clockedInAlertLayout.visibility = if (isClockedIn) View.VISIBLE else View.GONE
    }

    private fun showEventDeleteConfirmationDialog(onConfirm: () -> Unit) {
        dialog = Dialogs.showAlertDialog(
            requireContext(),
            getString(R.string.history_delete_event_title),
            getString(R.string.history_delete_event_body),
            onConfirm
        )
    }

    /**
     * Looks up the absence in the current calculations so that its approval period can be shown.
     * The dialog's callback reports whether the whole period should be deleted.
     */
    private fun showAbsenceDeleteConfirmationDialog(absenceId: String) {
        val absence = calculations?.absences?.find { it.id == absenceId }!!

        AbsenceDeleteConfirmationDialog(
                periodStart = absence.approvalRequest?.periodStart,
                periodEnd = absence.approvalRequest?.periodEnd
            ) { isFullPeriod ->
                deleteAbsenceEvent(absenceId, isFullPeriod)
            }
            .show(childFragmentManager, null)
    }

    /**
     * On success it removes the absence locally and redraws only the absence list, without a
     * reload, so the timeline and presence view keep their previous data until the next loadData.
     */
    private fun deleteAbsenceEvent(id: String, entirePeriod: Boolean) {
        dialog = Dialogs.showLoadingDialog(requireContext(), null)
        lifecycleScope.launch {
            val client = AbsenceClient()
            when (val result = client.deleteAbsenceRequest(id, entirePeriod)) {
                is NetworkResponse.Success -> {
                    dialog = null
                    calculations?.absences?.removeIf {  it.id == id }
                    updateAbsenceList(calculations?.absences ?: listOf())
                }
                is NetworkResponse.Failure -> {
                    dialog = Dialogs.showErrorDialog(requireContext(), result.data.prettyErrorMessage())
                }
                else -> {}
            }
        }
    }

    /**
     * Unlike the absence and adjustment deletes, success here triggers a full reload rather than a
     * local removal.
     */
    internal fun deleteClockEvent(id: String) {
        dialog = Dialogs.showLoadingDialog(requireContext(), null)
        lifecycleScope.launch {
            val client = ClockingClient()
            when (val result = client.deleteClockEvent(id)) {
                is NetworkResponse.Success -> {
                    dialog = null
                    loadData()
                }
                is NetworkResponse.Failure -> {
                    dialog = Dialogs.showErrorDialog(requireContext(), result.data.prettyErrorMessage())
                }
                else -> {}
            }
        }
    }

    /**
     * On success it removes the adjustment from the cached calculation and redraws only that list,
     * the same way absence deletion does.
     */
    internal fun deleteAdjustmentEvent(id: String) {
        dialog = Dialogs.showLoadingDialog(requireContext(), null)

        lifecycleScope.launch {
            val repository = AdjustmentsRepository()
            when (val result = repository.deleteAdjustment(id)) {
                is NetworkResponse.Success -> {
                    dialog = null
                    calculations?.adjustments?.removeIf {  it.id == id }
                    updateAdjustmentList(calculations?.adjustments ?: listOf())
                }
                is NetworkResponse.Failure -> {
                    dialog = Dialogs.showErrorDialog(requireContext(), result.data.prettyErrorMessage())
                }
                else -> {}
            }
        }
    }

    /**
     * Ignored once the fragment is detached. A null status is stored as well, which hides the
     * alert.
     */
    override fun onClockingStatusReceived(clockingStatus: ClockingStatus?) {
        if (!isAdded) {
            return
        }

        clockStatus = clockingStatus
        updateClockedInAlert()
    }

    override fun onPresenceReceived(presence: Presence?) {
        // If fragment is no longer attached, do not perform UI actions
        if (!isAdded) return

        // A null presence is ignored, so any earlier presence stays. For today, the state view
        // stays up until a non-null presence arrives.
        if (presence == null) {
            return
        }

        this.presence = presence
        binding.presenceView.presence = presence
        updateUiState()
    }

    /**
     * Responses that are neither Success nor Failure are dropped without changing the UI.
     */
    private fun handleUserCalculationsResponse(response: NetworkResponse<UserCalculations>) {
        when (response) {
            is NetworkResponse.Success -> updateUserCalculations(response.data)
            is NetworkResponse.Failure -> onFailure(response.data)
            else -> {}
        }
    }

    private fun updateUserCalculations(userCalculations: UserCalculations) {
        // If fragment is no longer attached, do not perform UI actions
        if (!isAdded) return

        // If the response has no calculation for this date, the method returns without touching
        // state, so a first load stays in the loading state.
        val unwrappedCalculations = extractDailyCalculationFromResponse(userCalculations) ?: return
        calculations = unwrappedCalculations
        binding.presenceView.calculations = unwrappedCalculations
        updateTimelineView()
        updateAbsenceList(unwrappedCalculations.absences)
        updateClockList(unwrappedCalculations.clockings)
        updateAdjustmentList(unwrappedCalculations.adjustments)
        updateUiState()
    }

    /**
     * Uses the shown day's calculation as the base. Segments and clockings are then gathered from
     * every day in the three-day window and filtered back to this date, so items filed under a
     * neighbouring day but dated on this day are kept.
     */
    private fun extractDailyCalculationFromResponse(userCalculation: UserCalculations): UserCalculations.DailyCalculation? {
        val calculation = userCalculation.dailyCalculations.find {
            it.dateTime?.isSameDay(date) ?: false
        } ?: return null

        val segmentList = mutableListOf<UserCalculations.DailyCalculation.Segment>()
        val plannedPresenceSegmentList = mutableListOf<UserCalculations.DailyCalculation.Segment>()
        val clockingsList = mutableListOf<UserCalculations.DailyCalculation.Clocking>()

        userCalculation.dailyCalculations.forEach {
            it.calculationResultSegments?.let { result ->
                segmentList.addAll(result)
            }

            it.plannedPresenceSegments?.let { result ->
                plannedPresenceSegmentList.addAll(result)
            }

            clockingsList.addAll(it.clockings)
        }

        // Keeps a segment if either its start or its end falls on the date. For example, a segment
        // from 23:00 the previous day to 01:00 on the date is kept because its end is on the date.
        val calculationOnlyForDay = segmentList.filter {
            (it.startTime?.isSameDay(date) ?: false) || (it.endTime?.isSameDay(date) ?: false)
        }

        // Planned presence is matched only by its start day and must have a positive duration, so
        // zero-length entries are dropped.
        val plannedPresenceForDay = plannedPresenceSegmentList.filter {
            (it.startTime?.isSameDay(date) == true) && (it.duration > 0)
        }

        val clockingsForDay = clockingsList.filter {
            it.timeStamp.isSameDay(date)
        }

        // All other fields of the day's calculation, such as absences and adjustments, are carried
        // over unchanged from the matched day.
        return calculation.copy(
            calculationResultSegments = calculationOnlyForDay,
            plannedPresenceSegments = plannedPresenceForDay,
            clockings = clockingsForDay
        )
    }

    internal fun updateAbsenceList(absences: List<UserCalculations.DailyCalculation.Absence>) {
        binding.absenceListView.setAbsenceEvents(absences, getString(R.string.history_no_absences))
    }

    private fun updateClockList(clockings: List<UserCalculations.DailyCalculation.Clocking>) {
        binding.clockingsListView.setClockingEvents(clockings, getString(R.string.history_no_clocking_events))
    }

    internal fun updateAdjustmentList(adjustments: List<Adjustment>) {
        // The title and empty text use intervention wording in the time-and-space flavor and
        // adjustment wording otherwise, matching initUi.
        val emptyText = getString(
            if (BuildFlavor.isTimeAndSpace()) R.string.history_no_interventions else R.string.history_no_adjustments
        )
       binding.adjustmentsListView.setAdjustments(
           adjustments,
           emptyText
       )
    }

    /**
     * Builds a ClockTimeline from the current calculation and pushes it to the view model that the
     * Compose timeline renders from.
     */
    private fun updateTimelineView() {
        if (calculations != null) {
            val timeline = ClockTimeline(calculations!!)
            segmentedTimelineViewModel.updateTimeline(timeline)
        }
    }

    override fun onFailure(error: Error){
        // If fragment is no longer attached, do not perform UI actions
        if (!isAdded) return

        // Without calculations, or on today without presence, updateUiState keeps the state view,
        // so it shows the error instead of loading.
        if (calculations == null || (presence == null && date.isToday())) {
            binding.stateView.showErrorState(error)
        }
    }
}
