/*
 * Runs the screen for creating an absence request: it loads the active absence definitions, lets
 * the user pick a type, a date range, optional start and end times, a period option and a comment,
 * and then submits. The fromDate and toDate fields hold both the chosen days and times; the
 * pickers, the background overlap check and the submit calls all read and write them. Each date
 * range change starts checkSelectedPeriodAvailability, which fetches the user's own absences and
 * shows a conflict warning while disabling the add button. Pressing add first asks the server
 * whether the period is available. Depending on the answer it shows an error, a holidays dialog
 * that resubmits with an override choice, or submits straight away and finishes with RESULT_OK.
 */
package si.welvevio.views.newApprovalRequest

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.google.android.material.datepicker.MaterialDatePicker
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import si.welvevio.R
import si.welvevio.data.AbsenceClient
import si.welvevio.data.interfaces.AbsenceDefinitionListResponseHandler
import si.welvevio.data.interfaces.AbsencePeriodAvailabilityResponseHandler
import si.welvevio.data.interfaces.EmptyResponseHandler
import si.welvevio.databinding.ActivityNewAbsenceRequestBinding
import si.welvevio.extensions.getDateString
import si.welvevio.extensions.getTimeString
import si.welvevio.extensions.isSameDay
import si.welvevio.extensions.withTime
import si.welvevio.helpers.Dialogs
import si.welvevio.models.api.Absence
import si.welvevio.models.api.AbsenceDefinition
import si.welvevio.models.api.AbsencePeriodAvailability
import si.welvevio.models.local.Error
import si.welvevio.models.local.PeriodOptionType
import si.welvevio.network.responseCallAdapter.NetworkResponse
import si.welvevio.views.addRequest.addApprovalRequest.AbsenceOverlappingHolidaysDialog
import si.welvevio.views.addRequest.addApprovalRequest.PeriodUnavailableWarning
import si.welvevio.views.common.AlertDialog
import si.welvevio.views.common.TimePickerDialogFragment
import si.welvevio.views.common.bottomSheet.BottomSheetItem
import si.welvevio.views.common.bottomSheet.BottomSheetItemsDialog
import si.welvevio.views.common.compose.SettingButton
import si.welvevio.views.home.actionsBottomSheet.ActionsBottomSheet

class NewAbsenceRequestActivity : AppCompatActivity() {
    /**
     * Set in onCreate and cleared in onDestroy, so reading binding after destruction throws;
     * callbacks check isDestroyed before touching it.
     */
    private var _binding: ActivityNewAbsenceRequestBinding? = null
    private val binding get() = _binding!!
    /**
     * One dialog slot for loading and error dialogs; setDialog dismisses whatever it replaces.
     */
    private var dialog: AlertDialog? = null
    private var selectedDefinition: AbsenceDefinition? = null
    /**
     * The running overlap check, kept so a newer date range can cancel it.
     */
    private var periodCheck: Job? = null
    private var selectedPeriodOption: PeriodOptionType? = null
    /**
     * Holds only active definitions; whether it is empty decides if a load failure replaces the
     * screen with the error state.
     */
    private var allDefinitions: List<AbsenceDefinition> = emptyList()

    /**
     * Enum order is the menu order, and the first value is the default set in initUi.
     */
    private val periodOptions = PeriodOptionType.values()
    private val absenceClient: AbsenceClient by lazy {
        AbsenceClient()
    }

    /**
     * A null value is ignored, so the previous option and its label stay in place.
     */
    private fun setSelectedPeriodOption(value: PeriodOptionType?) {
        if (value != null) {
            selectedPeriodOption = value
            binding.periodOptionsTextView.text = getString(value.titleRes)
        }
    }

    /**
     * Carries both the start day and the start time of day; the date picker changes only its day
     * fields and the time picker only its time.
     */
    private var fromDate = DateTime(DateTimeZone.getDefault())

    private var toDate = DateTime(DateTimeZone.getDefault())

    /**
     * Every change goes through this setter or setToDate so the date and time labels never lag
     * behind the fields.
     */
    fun setFromDate(value: DateTime) {
        fromDate = value
        updateSelectedDateTexts()
    }

    fun setToDate(value: DateTime) {
        toDate = value
        updateSelectedDateTexts()
    }

    /**
     * Showing a new dialog through here keeps at most one dialog from this slot on screen.
     */
    private fun setDialog(value: AlertDialog?) {
        dialog?.dismiss()
        dialog = value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityNewAbsenceRequestBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // initUi hides the warning, so it runs before initDates starts the overlap check.
        initUi()
        initDates()
        getAbsenceDefinitionTypes()
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
        _binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem) = if (item.itemId == android.R.id.home) {
        finish()
        true
    } else {
        super.onOptionsItemSelected(item)
    }

    private fun initDates() {
        // Falls back to today in the device zone when the launching intent carries no date.
        val argDate = intent.getSerializableExtra(ARG_DATE) as? DateTime ?: DateTime.now(DateTimeZone.getDefault())
        // Copies the calendar day of argDate onto both fields and passes 8 and 12 to the withTime
        // extension, giving the start and end their default times before the first overlap check
        // runs.
        setFromDate(fromDate.withYear(argDate.year).withMonthOfYear(argDate.monthOfYear).withDayOfMonth(argDate.dayOfMonth).withTime(8))
        setToDate(toDate.withYear(argDate.year).withMonthOfYear(argDate.monthOfYear).withDayOfMonth(argDate.dayOfMonth).withTime(12))
        checkSelectedPeriodAvailability()
    }

    private fun initUi() {
        binding.toolbar.setTitleCentered(true)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.stateView.showLoadingState()
        binding.stateView.onRetry = {
            getAbsenceDefinitionTypes()
        }
        binding.contentView.setVisibility(View.GONE)

        setSelectedPeriodOption(periodOptions.first())
        binding.partialAbsenceLayout.setVisibility(View.GONE)
        binding.periodUnavailableWarningComposeView.setVisibility(View.GONE)
        updateTimePickersVisibility()
        binding.datePickerLayout.setOnClickListener {
            // The picker returns UTC days; only their year, month and day are copied, so each
            // field keeps its time of day. The warning is hidden and the add button re-enabled
            // until the new check answers.
            showDatePicker { dateRange ->
                setFromDate(fromDate.year().setCopy(dateRange.first.year)
                    .monthOfYear().setCopy(dateRange.first.monthOfYear)
                    .dayOfMonth().setCopy(dateRange.first.dayOfMonth))
                setToDate(toDate.year().setCopy(dateRange.second.year)
                    .monthOfYear().setCopy(dateRange.second.monthOfYear)
                    .dayOfMonth().setCopy(dateRange.second.dayOfMonth))
                binding.periodUnavailableWarningComposeView.isVisible = false
                enableAddButton(true)
                checkSelectedPeriodAvailability()
            }
        }
        binding.startTimeLayout.setOnClickListener {
            // Keeps the start no later than the end by time of day only: with an end of 12:00,
            // choosing 14:30 as start also moves the end to 14:30. Time changes do not start a new
            // overlap check.
            showTimePicker { hour, minute ->
                setFromDate(fromDate.withTime(hour, minute))
                if (fromDate.toLocalTime().isAfter(toDate.toLocalTime())) {
                    setToDate(toDate.withTime(fromDate.toLocalTime()))
                }
            }
        }
        binding.endTimeLayout.setOnClickListener {
            // Mirror of the start rule: choosing an end earlier than the start pulls the start
            // back to that end time.
            showTimePicker { hour, minute ->
                setToDate(toDate.withTime(hour, minute))
                if (toDate.toLocalTime().isBefore(fromDate.toLocalTime())) {
                    setFromDate(fromDate.withTime(toDate.toLocalTime()))
                }
            }
        }
        binding.periodOptionsLayout.setOnClickListener {
            showPeriodOptionsMenu()
        }
        binding.addButton.setOnClickListener {
            checkAbsencePeriodAvailability()
        }
        // The first entry of the checked set is taken as the selected definition id.
        binding.typeGroupView.onCheckChange = {
            updateSelectedType(it.first())
        }
        binding.allDayAbsenceSwitch.setOnCheckedChangeListener { _, _ ->
            updateTimePickersVisibility()
        }
    }

    /**
     * One date is shown when both fields fall on the same day, otherwise a "from - to" range; both
     * times are always refreshed.
     */
    private fun updateSelectedDateTexts() {
        if (fromDate.isSameDay(toDate)) {
            binding.fromDateTextView.text = fromDate.getDateString()
        } else {
            binding.fromDateTextView.text = "${fromDate.getDateString()} - ${toDate.getDateString()}"
        }

        binding.startTimeTextView.text = fromDate.getTimeString()
        binding.endTimeTextView.text = toDate.getTimeString()
    }

    private fun getAbsenceDefinitionTypes() {
        // Cached and network results go through the same method, so a later list simply replaces
        // the earlier one and resets the selection.
        absenceClient.getAbsenceDefinitions(object : AbsenceDefinitionListResponseHandler {
            override fun onReadFromCache(absenceDefinitions: List<AbsenceDefinition>?) {
                showAbsenceDefinitions(absenceDefinitions)
            }

            override fun onAbsenceDefinitionListReceived(absenceDefinitions: List<AbsenceDefinition>?) {
                showAbsenceDefinitions(absenceDefinitions)
            }

            override fun onFailure(error: Error) {
                // The error state is shown only when nothing has loaded yet and the screen is still
                // there, so definitions from the cache stay visible if the network refresh fails.
                if (allDefinitions.isEmpty() && !isDestroyed) {
                    binding.stateView?.showErrorState(error)
                    binding.contentView?.setVisibility(View.GONE)
                }
            }
        })
    }

    private fun checkAbsencePeriodAvailability() {
        // With no definition to choose, nothing is checked or sent.
        val definition = selectedDefinition ?: return
        setDialog(Dialogs.showLoadingDialog(this, getString(R.string.absence_new_loading)))
        // The partial flag is true only when the definition allows partial absence and the all-day
        // switch is off; addAbsenceRequest recomputes it the same way.
        absenceClient.checkAbsencePeriodAvailability(definition.id, selectedPeriodOption!!, fromDate, toDate, definition.allowsPartialAbsence && !binding.allDayAbsenceSwitch.isChecked, object : AbsencePeriodAvailabilityResponseHandler {
            override fun onAbsencePeriodAvailabilityReceived(absenceAvailability: AbsencePeriodAvailability?) {
                // An answer that arrives after the screen has gone is dropped.
                if (isDestroyed) return
                // The number of holidays in the period decides between submitting directly and
                // asking the user first.
                val overlappingHolidays = absenceAvailability!!.holidaysList.size
                if (!absenceAvailability.isPeriodAvailable) {
                    setDialog(Dialogs.showErrorDialog(this@NewAbsenceRequestActivity, getString(R.string.absence_overlapping_error)))
                } else if (overlappingHolidays > 0) {
                    showOverlappingHolidaysDialog(absenceAvailability)
                } else {
                    addAbsenceRequest()
                }
            }

            override fun onFailure(error: Error) {
                if (isDestroyed) return
                setDialog(Dialogs.showErrorDialog(this@NewAbsenceRequestActivity, error.prettyErrorMessage()))
            }
        })
    }

    /**
     * overrideHolidays stays null when no holidays overlap; the holidays dialog passes false to
     * skip them or true to override them.
     */
    private fun addAbsenceRequest(overrideHolidays: Boolean? = null) {
        val definition = selectedDefinition ?: return
        val isPartialAbsence = definition.allowsPartialAbsence && !binding.allDayAbsenceSwitch.isChecked
        // The loading dialog from the availability check is reused while still showing; after the
        // holidays dialog dismissed it, a new one is opened.
        if (dialog?.isShowing != true) {
            setDialog(Dialogs.showLoadingDialog(this, getString(R.string.absence_new_loading)))
        }
        absenceClient.addAbsenceRequest(definition.id, fromDate, toDate, isPartialAbsence, selectedPeriodOption!!, binding.commentEditText.text.toString(), overrideHolidays, object : EmptyResponseHandler {
            override fun onSuccess() {
                // RESULT_OK tells the caller that a request was added.
                setResult(RESULT_OK)
                finish()
            }

            override fun onFailure(error: Error) {
                if (isDestroyed) return
                setDialog(Dialogs.showErrorDialog(this@NewAbsenceRequestActivity, error.prettyErrorMessage()))
            }

        })
    }

    /**
     * This dialog is held locally rather than in the dialog slot, so setDialog and onDestroy do
     * not dismiss it; each button closes it before resubmitting.
     */
    private fun showOverlappingHolidaysDialog(absencePeriodAvailability: AbsencePeriodAvailability) {
        dialog?.dismiss()
        val holidaysDialog = AbsenceOverlappingHolidaysDialog(this, absencePeriodAvailability)
        holidaysDialog.onSkipClick = {
            holidaysDialog.dismiss()
            addAbsenceRequest(overrideHolidays = false)
        }
        holidaysDialog.onOverrideClick = {
            holidaysDialog.dismiss()
            addAbsenceRequest(overrideHolidays = true)
        }
        holidaysDialog.show()
    }

    /**
     * The composed button reads selectedDefinition when drawn, showing "/" when none is selected,
     * so it must be set again after each selection change.
     */
    private fun updateTypeComposeViewContent() {
        binding.typeComposeView.setContent {
            val selectedDefinitionName = selectedDefinition?.name ?: "/"
            SettingButton.Action(selectedDefinitionName, false) {
                showDefinitionsBottomSheet()
            }
        }
    }

    /**
     * Definitions whose isActive is null or false are dropped; a null list becomes empty. The
     * default selection is the first definition with code 1, else the first one, else null.
     */
    private fun showAbsenceDefinitions(absenceDefinitions: List<AbsenceDefinition>?) {
        // A list that arrives after the screen has gone is dropped.
        if (isDestroyed) return
        allDefinitions = absenceDefinitions
                ?.filter { it.isActive == true } ?: listOf()
        selectedDefinition = allDefinitions.firstOrNull { it.code == 1 }
                ?: allDefinitions.firstOrNull()
        binding.contentView.setVisibility(View.VISIBLE)
        binding.stateView.hide()
        // More than seven definitions, e.g. eight, use a single button that opens a bottom sheet;
        // seven or fewer are shown as check views rebuilt from scratch with the selection
        // pre-checked.
        if (allDefinitions.size > 7) {
            binding.typeGroupView.setVisibility(View.GONE)
            binding.typeComposeView.setVisibility(View.VISIBLE)
            updateTypeComposeViewContent()
        } else {
            binding.typeGroupView.setVisibility(View.VISIBLE)
            binding.typeComposeView.setVisibility(View.GONE)
            binding.typeGroupView.removeAllViews()
            for (definition in allDefinitions) {
                val isSelected = definition.id == selectedDefinition?.id
                binding.typeGroupView.addCheckView(definition.name, definition.id, isSelected)
            }
        }
    }

    /**
     * The menu is rebuilt on each open with one item per period option; tapping an item sets that
     * option and its label.
     */
    private fun showPeriodOptionsMenu() {
        val listItems = ArrayList<BottomSheetItem>()

        for (periodOption in periodOptions) {
            listItems.add(BottomSheetItem(this, getString(periodOption.titleRes), object : BottomSheetItem.OnBottomSheetListener {
                override fun onClick() {
                    setSelectedPeriodOption(periodOption)
                }
            }))
        }
        BottomSheetItemsDialog.newInstance(getString(R.string.absence_period_options_title), listItems).show(supportFragmentManager, null)
    }

    /**
     * Shown only when the selected definition explicitly allows partial absence; a null definition
     * hides it.
     */
    private fun updatePartialAbsenceSwitchVisibility() {
        binding.partialAbsenceLayout.setVisibility(if (selectedDefinition?.allowsPartialAbsence == true) View.VISIBLE else View.GONE)
    }

    /**
     * Time pickers appear only for a partial absence: the definition must allow it and the all-day
     * switch must be off.
     */
    private fun updateTimePickersVisibility() {
        val visible = !binding.allDayAbsenceSwitch.isChecked && selectedDefinition?.allowsPartialAbsence == true
        binding.startTimeLayout.setVisibility(if (visible) View.VISIBLE else View.GONE)
        binding.endTimeLayout.setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    /**
     * The range picker works in UTC milliseconds, so each field's local calendar day is copied
     * onto a UTC DateTime; that way the picker highlights the same days the user sees in the
     * labels.
     */
    private fun showDatePicker(listener: (Pair<DateTime, DateTime>) -> Unit) {
        val initialFromDateUTC = DateTime(DateTimeZone.UTC).withYear(fromDate.year).withMonthOfYear(fromDate.monthOfYear).withDayOfMonth(fromDate.dayOfMonth)
        val initialToDateUTC = DateTime(DateTimeZone.UTC).withYear(toDate.year).withMonthOfYear(toDate.monthOfYear).withDayOfMonth(toDate.dayOfMonth)
        val builder = MaterialDatePicker.Builder.dateRangePicker().setTitleText("")
        if (fromDate != null && toDate != null) {
            builder.setSelection(androidx.core.util.Pair(initialFromDateUTC.millis, initialToDateUTC.millis))
        }
        val absoluteDatePicker = builder.build()
        absoluteDatePicker.addOnPositiveButtonClickListener {
            val dateFrom = DateTime(it.first, DateTimeZone.UTC)
            val dateTo = DateTime(it.second, DateTimeZone.UTC)
            listener(Pair(dateFrom, dateTo))
        }
        absoluteDatePicker.show(supportFragmentManager, null)
    }

    /**
     * The listener receives the chosen hour and minute.
     */
    private fun showTimePicker(listener: (Int, Int) -> Unit) {
        val picker = TimePickerDialogFragment(listener)
        picker.show(supportFragmentManager, null)
    }

    /**
     * An id not found among the loaded definitions leaves the selection null, which hides the
     * partial switch and time pickers.
     */
    private fun updateSelectedType(selectedId: String) {
        selectedDefinition = allDefinitions.find { it.id == selectedId }
        updatePartialAbsenceSwitchVisibility()
        updateTimePickersVisibility()
    }

    /**
     * One action per loaded definition; tapping updates the selection and redraws the compose
     * button, which does not happen on its own.
     */
    private fun showDefinitionsBottomSheet() {
        val actions = arrayListOf<ActionsBottomSheet.Action>()
        for (definition in allDefinitions) {
            val action = ActionsBottomSheet.Action(
                id = definition.id,
                title = definition.name,
                onTap = {
                    updateSelectedType(definition.id)
                    updateTypeComposeViewContent()
                }
            )
            actions.add(action)
        }
        ActionsBottomSheet.newInstance(actions).show(supportFragmentManager, null)
    }

    private fun checkSelectedPeriodAvailability(){
        // A check still running for an earlier range is cancelled, so its answer cannot
        // overwrite this one's.
        periodCheck?.cancel()
        periodCheck = lifecycleScope.launch {
            // The request covers one extra day on each side; the day-based filter below narrows
            // the result back to the chosen range.
            val personalAbsenceResponse =
                absenceClient.getPersonalAbsences(fromDate.minusDays(1), toDate.plusDays(1))
            // Any response other than success leaves the warning and the add button as they were.
            if (personalAbsenceResponse is NetworkResponse.Success) {
                val personalAbsences = personalAbsenceResponse.data as? List<Absence>
                personalAbsences?.let {
                    displayPeriodUnavailableWarningIfNeeded(it)
                }
            }
        }
    }

    /**
     * Lists the user's existing absences that clash with the chosen range and locks the add button
     * when any exist.
     */
    private fun displayPeriodUnavailableWarningIfNeeded(absences: List<Absence>){
        val conflictPeriods = mutableListOf<String>()

        // An absence counts when its timestamp lies between the two dates or on either day, is not
        // calculated, and has definitionType 0, or 4 when not partial.
        val filteredAbsences =
            absences.filter { (it.timestamp.isAfter(fromDate) || it.timestamp.isSameDay(fromDate)) &&
                    (it.timestamp.isBefore(toDate) || it.timestamp.isSameDay(toDate)) }
                .filter { !it.isCalculated && (it.definitionType == 0 || it.definitionType == 4 && !it.isPartial) }
                .sortedBy { it.timestamp }

        // Absences sharing a groupId form one period.
        val groupedAbsences = filteredAbsences.groupBy { it.groupId }
        // The sorted copy is not used; the groups already follow the timestamp order of the sorted list.
        groupedAbsences.toSortedMap { groupId1, groupId2 -> groupedAbsences[groupId1]?.firstOrNull()?.timestamp?.compareTo(groupedAbsences[groupId2]?.firstOrNull()?.timestamp) ?: 0 }
        groupedAbsences
            .forEach { groupedAbsence ->
                val periodStartDate = groupedAbsence.value.first().timestamp.getDateString()
                val periodEndDate = if (groupedAbsence.value.size > 1) " - ${groupedAbsence.value.last().timestamp.getDateString()}" else ""
                conflictPeriods.add("${periodStartDate}${periodEndDate} (${groupedAbsence.value.first().name})")
            }

        // The warning shows exactly when at least one period conflicts, and the add button is
        // enabled exactly when none does.
        binding.periodUnavailableWarningComposeView.isVisible = conflictPeriods.isNotEmpty()
        if (conflictPeriods.isNotEmpty())
            binding.periodUnavailableWarningComposeView.setContent {
                PeriodUnavailableWarning(conflictPeriods)
            }
        enableAddButton(conflictPeriods.isEmpty())
    }

    private fun enableAddButton(enabled: Boolean) {
        binding.addButton.isEnabled = enabled
        // A disabled button is drawn at 40% opacity so the locked state is visible.
        binding.addButton.alpha = if (enabled) 1f else 0.4f
    }

    companion object {
        /**
         * The same key is written by getIntent and read in initDates.
         */
        private const val ARG_DATE = "argDate"

        /**
         * The date is stored as a Serializable extra, which initDates reads back as a DateTime.
         */
        fun getIntent(context: Context, date: DateTime): Intent {
            val intent = Intent(context, NewAbsenceRequestActivity::class.java)
            intent.putExtra(ARG_DATE, date)
            return intent
        }
    }
}
