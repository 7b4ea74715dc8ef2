/*
 * Builds the form for one absence request: date range, optional start and end times, a period
 * option and a comment, for an AbsenceDefinition passed in the arguments. onViewCreated reads the
 * definition, initUi wires the listeners, and initDates seeds the dates and starts a background
 * lookup of existing absences that can show a warning and disable the add button. Pressing add
 * first asks AbsenceClient whether the period is available, then shows an error, shows a
 * holiday-override choice, or submits straight away. A successful submit finishes the host
 * activity. One tracked AlertDialog at a time is kept in dialog through setDialog.
 */
package si.welvevio.views.addRequest.addApprovalRequest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.datepicker.MaterialDatePicker
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import si.welvevio.R
import si.welvevio.data.AbsenceClient
import si.welvevio.data.interfaces.AbsencePeriodAvailabilityResponseHandler
import si.welvevio.data.interfaces.EmptyResponseHandler
import si.welvevio.databinding.FragmentAddAbsenceBinding
import si.welvevio.extensions.getDateString
import si.welvevio.extensions.getTimeString
import si.welvevio.extensions.isSameDay
import si.welvevio.extensions.withTime
import si.welvevio.helpers.Dialogs
import si.welvevio.models.api.Absence
import si.welvevio.models.api.AbsenceDefinition
import si.welvevio.models.api.AbsencePeriodAvailability
import si.welvevio.models.local.PeriodOptionType
import si.welvevio.network.responseCallAdapter.NetworkResponse
import si.welvevio.views.common.AlertDialog
import si.welvevio.views.common.TimePickerDialogFragment
import si.welvevio.views.common.bottomSheet.BottomSheetItem
import si.welvevio.views.common.bottomSheet.BottomSheetItemsDialog

/**
 * onViewCreated throws without ARG_DEFINITION, so instances are expected to come from getInstance,
 * which fills both arguments.
 */
class AddAbsenceFragment : Fragment() {

    /**
     * Holds the view binding from onCreateView until onDestroy clears it.
     */
    private var _binding: FragmentAddAbsenceBinding? = null
    /**
     * checkNotNull throws IllegalStateException, so any binding access outside that window fails.
     */
    private val binding get() = checkNotNull(_binding)

    /**
     * The first entry is the default picked in initUi, and this order is the order of rows in the
     * period bottom sheet.
     */
    private val periodOptions = PeriodOptionType.values()

    private val absenceClient by lazy { AbsenceClient() }
    /**
     * The one dialog this fragment tracks; it is replaced through setDialog so the previous one is
     * dismissed first.
     */
    private var dialog: AlertDialog? = null
    private var selectedDefinition: AbsenceDefinition? = null
    /**
     * The running existing-absences lookup, kept so that a newer lookup can cancel it.
     */
    private var periodCheck: Job? = null

    /**
     * The initializer writes the backing field without running the setter; every later assignment
     * refreshes the date and time texts and so needs a live binding.
     */
    var fromDate = DateTime(DateTimeZone.getDefault())
        set(value) {
            field = value
            updateSelectedDateTexts()
        }
    var toDate = DateTime(DateTimeZone.getDefault())
        set(value) {
            field = value
            updateSelectedDateTexts()
        }

    /**
     * A null assignment is ignored and the previous option stays; a real value also updates the
     * period label.
     */
    private var selectedPeriodOption: PeriodOptionType? = null
        set(value) {
            if (value == null) return
            field = value
            binding.periodOptionsTextView.text = getString(value.titleRes)
        }

    /**
     * Dismissing before storing keeps at most one tracked dialog on screen.
     */
    private fun setDialog(value: AlertDialog?) {
        dialog?.dismiss()
        dialog = value
    }

    /**
     * Called when the toolbar home button is pressed; the fragment does no back navigation of its
     * own.
     */
    var onBackClick: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAddAbsenceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // as? yields null both when the argument is missing and when it has another type, and
        // either case throws below.
        val definition = requireArguments().getSerializable(ARG_DEFINITION) as? AbsenceDefinition
        if (definition == null)
            throw Exception("AddAbsenceFragment expects a AbsenceDefinition as argument.")
        else
            selectedDefinition = definition

        // initUi hides the warning, so it runs before initDates starts the overlap check.
        initUi()
        initDates()
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
        _binding = null
    }

    /**
     * The home item is reported as handled even when onBackClick is null.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when(item.itemId) {
        android.R.id.home -> {
            onBackClick?.invoke()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    private fun initDates() {
        // Falls back to the current moment when no date argument was given.
        val date = requireArguments().getSerializable(ARG_DATE) as? DateTime
            ?: DateTime.now(DateTimeZone.getDefault())

        // Only the day is taken from the argument; the zone stays the default one, and the time of
        // day comes from the withTime extension (8 here, 12 for toDate).
        fromDate = fromDate
            .withYear(date.year)
            .withMonthOfYear(date.monthOfYear)
            .withDayOfMonth(date.dayOfMonth)
            .withTime(8)

        toDate = toDate
            .withYear(date.year)
            .withMonthOfYear(date.monthOfYear)
            .withDayOfMonth(date.dayOfMonth)
            .withTime(12)

        checkSelectedPeriodAvailability()
    }

    private fun initUi() {
        binding.toolbar.setTitleCentered(true)
        setHasOptionsMenu(true)

        (requireActivity() as AppCompatActivity).setSupportActionBar(binding.toolbar)
        (requireActivity() as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (requireActivity() as AppCompatActivity).supportActionBar?.setTitle(R.string.add_request_absence_title)

        // A null definition would leave the title text empty, but onViewCreated has already thrown
        // in that case.
        binding.definitionTitleTextView.text = selectedDefinition?.name

        // Assigning through the setter also writes the period label.
        selectedPeriodOption = periodOptions.first()

        // Hide by default, that correct visibility gets set with selected definition data
        binding.partialAbsenceLayout.visibility = View.GONE
        binding.periodUnavailableWarningComposeView.visibility = View.GONE

        // Runs again at the end of initUi, after the partial-absence switch visibility has been
        // set.
        updateTimePickersVisibility()

        binding.datePickerLayout.setOnClickListener {
            // Year, then month, then day are copied in that order, and the time of day is kept.
            // Joda clamps the day when the month changes, and the day is set last, so the picked
            // day still wins: moving from Jan 31 to Apr 15 passes through Apr 30 and ends on Apr
            // 15.
            showDatePicker { dateRange ->
                fromDate = fromDate
                    .year().setCopy(dateRange.first.year)
                    .monthOfYear().setCopy(dateRange.first.monthOfYear)
                    .dayOfMonth().setCopy(dateRange.first.dayOfMonth)

                toDate = toDate
                    .year().setCopy(dateRange.second.year)
                    .monthOfYear().setCopy(dateRange.second.monthOfYear)
                    .dayOfMonth().setCopy(dateRange.second.dayOfMonth)

                // Reset unavailable warning
                binding.periodUnavailableWarningComposeView.visibility = View.GONE
                // A new range clears the old verdict until the lookup below finishes and decides
                // again.
                enableAddButton(true)

                checkSelectedPeriodAvailability()
            }
        }

        binding.startTimeLayout.setOnClickListener {
            showTimePicker { hour, minute ->
                fromDate = fromDate.withTime(hour, minute)

                // Only local times are compared, not dates, so on a multi-day range a start later
                // than the end time still moves the end time. For example, picking 13:00 while the
                // end is 12:00 sets the end to 13:00.
                if (fromDate.toLocalTime().isAfter(toDate.toLocalTime())) {
                    // Set toTime same as fromTime
                    toDate = toDate.withTime(fromDate.toLocalTime())
                }
            }
        }

        binding.endTimeLayout.setOnClickListener {
            showTimePicker { hour, minute ->
                toDate = toDate.withTime(hour, minute)

                // Mirrors the start picker: an end of 07:00 before a start of 08:00 pulls the
                // start back to 07:00.
                if (toDate.toLocalTime().isBefore(fromDate.toLocalTime())) {
                    // Set fromTime same as toTime
                    fromDate = fromDate.withTime(toDate.toLocalTime())
                }
            }
        }

        binding.periodOptionsLayout.setOnClickListener {
            showPeriodOptionsMenu()
        }

        // Pressing add does not submit at once; the submit happens only after the availability
        // answer.
        binding.addButton.setOnClickListener {
            checkAbsencePeriodAvailability()
        }

        // The switch only changes visibility here; whether the request is partial is read from the
        // switch again when the request is sent.
        binding.allDayAbsenceSwitch.setOnCheckedChangeListener { _, _ ->
            updateTimePickersVisibility()
        }

        updatePartialAbsenceSwitchVisibility()
        updateTimePickersVisibility()
    }

    /**
     * The if/else is used as an expression so that also can set both time texts in every case: the
     * same day shows one date, and different days show "from - to".
     */
    private fun updateSelectedDateTexts() = if (fromDate.isSameDay(toDate)) {
        binding.fromDateTextView.text = fromDate.getDateString()
    } else {
        binding.fromDateTextView.text = "${fromDate.getDateString()} - ${toDate.getDateString()}"
    }.also {
        binding.startTimeTextView.text = fromDate.getTimeString()
        binding.endTimeTextView.text = toDate.getTimeString()
    }

    /**
     * The loading dialog opened here stays up through addAbsenceRequest, which checks isShowing
     * and reuses it.
     */
    private fun checkAbsencePeriodAvailability() {
        setDialog(
            Dialogs.showLoadingDialog(
                context = requireContext(),
                message = getString(R.string.absence_new_loading)
            )
        )

        absenceClient.checkAbsencePeriodAvailability(
            absenceId = selectedDefinition!!.id,
            periodOption = selectedPeriodOption!!,
            periodFrom = fromDate,
            periodTo = toDate,
            isPartial = selectedDefinition!!.allowsPartialAbsence && !binding.allDayAbsenceSwitch.isChecked,
            responseHandler = object : AbsencePeriodAvailabilityResponseHandler {
                // The order of the when branches matters: an unavailable period is rejected even
                // if holidays also overlap, and holidays are only offered when the period is
                // otherwise free.
                override fun onAbsencePeriodAvailabilityReceived(absenceAvailability: AbsencePeriodAvailability?) {
                    // An answer that arrives after the form has gone is dropped.
                    if (!isAdded) return
                    // Counts the holidays inside the requested period; any non-zero count routes
                    // to the choice dialog.
                    val overlappingHolidaysCount = absenceAvailability!!.holidaysList.size

                    when {
                        // Shows the overlap error in place of the loading dialog.
                        !absenceAvailability.isPeriodAvailable -> {
                            // This is a hard limit, we don't allow any overlapping with made requests
                            setDialog(
                                Dialogs.showErrorDialog(
                                    context = requireContext(),
                                    message = getString(R.string.absence_overlapping_error)
                                )
                            )
                        }

                        // The holiday dialog's buttons resubmit with an explicit override choice.
                        overlappingHolidaysCount > 0 -> {
                            showOverlappingHolidaysDialog(absenceAvailability)
                        }

                        else -> {
                            // With no conflicts the request goes out with overrideHolidays left
                            // null.
                            addAbsenceRequest()
                        }
                    }

                }

                // Errors are only shown while the fragment is still attached, because
                // requireContext would throw otherwise.
                override fun onFailure(error: si.welvevio.models.local.Error) {
                    if (!isAdded) return
                    setDialog(
                        Dialogs.showErrorDialog(
                            context = requireContext(),
                            message = error.prettyErrorMessage()
                        )
                    )
                }
            }
        )
    }

    /**
     * @param overrideHolidays null = it was not asked, false = skip, true = override
     */
    private fun addAbsenceRequest(overrideHolidays: Boolean? = null) {
        // Returns without sending anything when no definition is selected.
        val definition = selectedDefinition ?: return
        val isPartialAbsence = definition.allowsPartialAbsence && !binding.allDayAbsenceSwitch.isChecked

        // Coming straight from the availability check, the loading dialog is still showing and is
        // kept. After the holiday dialog it has been dismissed, so a new one is opened.
        if (dialog?.isShowing != true) {
            setDialog(
                Dialogs.showLoadingDialog(
                    context = requireContext(),
                    message = getString(R.string.absence_new_loading)
                )
            )
        }

        // The period option and the partial flag are read at send time, so changes made while
        // dialogs were open are included.
        absenceClient.addAbsenceRequest(
            absenceDefinitionId = definition.id,
            fromDate,
            toDate,
            isPartial = isPartialAbsence,
            periodOption = selectedPeriodOption!!,
            comment = binding.commentEditText.text.toString(),
            overrideHolidayAbsence = overrideHolidays,
            responseHandler = object : EmptyResponseHandler {
                // The loading dialog is not dismissed here; it goes away with the activity.
                override fun onSuccess() {
                    // Success closes the whole host activity, not just this fragment, while the
                    // form is still there.
                    activity?.finish()
                }

                // Replaces the loading dialog with the error when the fragment is still attached.
                override fun onFailure(error: si.welvevio.models.local.Error) {
                    if (!isAdded) return
                    setDialog(
                        Dialogs.showErrorDialog(
                            context = requireContext(),
                            message = error.prettyErrorMessage()
                        )
                    )
                }
            }
        )
    }

    /**
     * Closes the loading dialog. The holiday dialog is not stored in dialog, so it dismisses
     * itself on either button.
     */
    private fun showOverlappingHolidaysDialog(absencePeriodAvailability: AbsencePeriodAvailability) {
        dialog?.dismiss()

        // The dialog receives the whole availability answer, including the overlapping holidays.
        val alertDialog = AbsenceOverlappingHolidaysDialog(requireContext(), absencePeriodAvailability)

        alertDialog.onSkipClick = {
            alertDialog.dismiss()
            addAbsenceRequest(overrideHolidays = false)
        }

        alertDialog.onOverrideClick = {
            alertDialog.dismiss()
            addAbsenceRequest(overrideHolidays = true)
        }

        alertDialog.show()
    }

    /**
     * Each row captures its own option, and choosing it goes through the selectedPeriodOption
     * setter, which updates the label.
     */
    private fun showPeriodOptionsMenu() {
        val items = mutableListOf<BottomSheetItem>()

        periodOptions.forEach { option ->
            items.add(
                BottomSheetItem(
                    context = requireContext(),
                    title = getString(option.titleRes),
                    onBottomSheetListener = object : BottomSheetItem.OnBottomSheetListener {
                        override fun onClick() {
                            selectedPeriodOption = option
                        }
                    }
                )
            )
        }

        // Shown in the child fragment manager, so it belongs to this fragment.
        BottomSheetItemsDialog.newInstance(
            title = getString(R.string.absence_period_options_title),
            items = items
        ).show(childFragmentManager, null)
    }

    private fun updatePartialAbsenceSwitchVisibility() {
        // The switch row is visible only when the definition allows partial absence; a null
        // definition hides it.
        binding.partialAbsenceLayout.visibility = when (selectedDefinition?.allowsPartialAbsence == true) {
            true -> View.VISIBLE
            else -> View.GONE
        }
    }

    private fun updateTimePickersVisibility() {
        // Both time pickers show only when partial absence is allowed and the all-day switch is
        // off.
        val showTimePickers = when {
            // If all day absence switch is checked, hide time pickers
            binding.allDayAbsenceSwitch.isChecked -> false
            // Show partial absence pickers only if partial absence switch is visible
            selectedDefinition?.allowsPartialAbsence != true -> false
            else -> true
        }

        binding.startTimeLayout.visibility = when (showTimePickers) {
            true -> View.VISIBLE
            else -> View.GONE
        }

        binding.endTimeLayout.visibility = when (showTimePickers) {
            true -> View.VISIBLE
            else -> View.GONE
        }
    }

    // Shows a DateRangePicker with currently selected dates
    private fun showDatePicker(listener: ((Pair<DateTime, DateTime>) -> Unit)) {
        // Dates are passed to the picker in UTC
        val fromDateUtc = DateTime(DateTimeZone.UTC)
            .withYear(fromDate.year)
            .withMonthOfYear(fromDate.monthOfYear)
            .withDayOfMonth(fromDate.dayOfMonth)

        // The picker gets the day's millis in UTC. Only the date fields are copied, and the time
        // of day is the current UTC time.
        val toDateUtc = DateTime(DateTimeZone.UTC)
            .withYear(toDate.year)
            .withMonthOfYear(toDate.monthOfYear)
            .withDayOfMonth(toDate.dayOfMonth)

        val builder = MaterialDatePicker.Builder.dateRangePicker().setTitleText("")

        if (fromDate != null && toDate != null) {
            builder.setSelection(androidx.core.util.Pair(fromDateUtc.millis, toDateUtc.millis))
        }

        val picker = builder.build()

        // it.first and it.second are the picked range bounds in millis.
        picker.addOnPositiveButtonClickListener {

            // Selected dates are read back in UTC
            val fromSelectedDate = DateTime(it.first, DateTimeZone.UTC)
            // Reading them back in UTC keeps the picked calendar days; only their year, month and
            // day are used by the caller.
            val toSelectedDate = DateTime(it.second, DateTimeZone.UTC)

            listener(Pair(
                fromSelectedDate, toSelectedDate
            ))

        }

        // Uses the child fragment manager, like the other pickers.
        picker.show(childFragmentManager, null)
    }

    private fun showTimePicker(listener: ((hour: Int, minute: Int) -> Unit)) {
        // The picked hour and minute go straight to the caller's listener.
        TimePickerDialogFragment(onTimeSet = listener)
            .show(childFragmentManager, null)
    }

    private fun checkSelectedPeriodAvailability() {
        // Fetch the absences that are in range [fromDate-1d, toDate+1d]; a check still running
        // for an earlier range is cancelled, so its answer cannot overwrite this one's.
        periodCheck?.cancel()
        // Tied to the fragment lifecycle, so the lookup is cancelled when the lifecycle is
        // destroyed.
        periodCheck = lifecycleScope.launch {
            // The range is widened by one day on each side, and the filter below trims it back to
            // the selected days.
            val response = absenceClient.getPersonalAbsences(
                from = fromDate.minusDays(1),
                to = toDate.plusDays(1)
            )

            // Non-success responses are ignored, leaving the warning and the button as they were.
            when (response) {
                is NetworkResponse.Success -> {
                    (response.data as List<Absence>?)?.let { absences ->
                        displayPeriodUnavailableWarningIfNeeded(absences)
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Builds one text line per group of clashing absences, then updates the warning and the add
     * button together.
     */
    private fun displayPeriodUnavailableWarningIfNeeded(absences: List<Absence>) {
        val descriptions = arrayListOf<String>()

        // Get only absences in the selected range that are not calculated,
        // of definition type 0, or of definition type 4 when not partial
        val filteredAbsences = absences.filter {
            (it.timestamp.isAfter(fromDate) || it.timestamp.isSameDay(fromDate))
                    && (it.timestamp.isBefore(toDate) || it.timestamp.isSameDay(toDate))
                    && !it.isCalculated
                    && (it.definitionType == 0
                            || (it.definitionType == 4 && !it.isPartial))
        }

        // Sort absences by timestamp and group them by group id
        val groupedAbsences = filteredAbsences
            .sortedBy { it.timestamp }
            .groupBy { it.groupId }

        // Orders groups by the timestamp of their first absence, with a missing timestamp counted
        // as equal.
        groupedAbsences.toSortedMap(Comparator { key, otherKey ->
            groupedAbsences[key]?.firstOrNull()?.timestamp
                ?.compareTo(groupedAbsences[otherKey]?.firstOrNull()?.timestamp) ?: 0
        })

        // groupBy keeps the order in which groups first appear in the sorted list. A group of
        // three absences gives "first date - last date (name)", and a single absence gives "date
        // (name)".
        groupedAbsences.values.forEach {
            descriptions.add(
                "${it.first().timestamp.getDateString()}" +
                    (if (it.size > 1) { " - ${it.last().timestamp.getDateString()}" } else "") +
                        " (${it.first().name})"
            )
        }

        // The warning stays hidden when nothing clashes.
        binding.periodUnavailableWarningComposeView.visibility = if (descriptions.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        if (descriptions.isNotEmpty()) {
            // Compose content is set only when there is something to show.
            binding.periodUnavailableWarningComposeView.setContent {
                PeriodUnavailableWarning(descriptions)
            }
        }

        // Disable add request button if the warning is visible
        enableAddButton(isEnabled = descriptions.isEmpty())
    }

    /**
     * The disabled state is also shown by half opacity.
     */
    private fun enableAddButton(isEnabled: Boolean) {
        binding.addButton.isEnabled = isEnabled
        binding.addButton.alpha = if (isEnabled) 1.0f else 0.5f
    }

    companion object {
        private const val ARG_DATE = "argDate"
        private const val ARG_DEFINITION = "argDefinition"

        /**
         * Packs the date and definition as Serializable arguments, which onViewCreated and
         * initDates read back.
         */
        fun getInstance(
            date: DateTime,
            definition: AbsenceDefinition
        ): AddAbsenceFragment {
            val fragment = AddAbsenceFragment()
            val args = Bundle()
            args.putSerializable(ARG_DATE, date)
            args.putSerializable(ARG_DEFINITION, definition)
            fragment.arguments = args
            return fragment
        }
    }
}
