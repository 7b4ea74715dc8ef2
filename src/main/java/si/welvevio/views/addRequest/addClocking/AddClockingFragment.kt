/*
 * Lets the user add a missing clock event of one given definition at a chosen date and time, and
 * shows the clockings and absences already recorded on that day and the day before. getInstance
 * packs an optional date and the required definition into the arguments. onCreate reads the
 * definition; onViewCreated then takes the day from the date argument with the current hour and
 * minute, builds the toolbar and pickers, and loads recent events. Every assignment to date
 * refreshes the date and time labels through its setter, and picking a new day also reloads recent
 * events from the statistics client. Submitting sends the event through the clocking client, then
 * finishes the host activity on success or shows an error dialog on failure.
 */
package si.welvevio.views.addRequest.addClocking

import android.app.ActionBar
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.LocalDateTime
import org.joda.time.LocalTime
import si.welvevio.R
import si.welvevio.data.ClockingClient
import si.welvevio.data.StatisticsClient
import si.welvevio.databinding.FragmentAddMissingEventBinding
import si.welvevio.extensions.getDateString
import si.welvevio.extensions.getTimeString
import si.welvevio.extensions.isSameDay
import si.welvevio.extensions.isToday
import si.welvevio.extensions.withAllDayTime
import si.welvevio.helpers.Dialogs
import si.welvevio.helpers.dpToPx
import si.welvevio.models.api.ApprovalStatus
import si.welvevio.models.api.ClockDefinition
import si.welvevio.models.api.UserCalculations
import si.welvevio.network.responseCallAdapter.NetworkResponse
import si.welvevio.views.common.AlertDialog
import si.welvevio.views.common.TimePickerDialogFragment
import java.util.Locale

class AddClockingFragment : Fragment() {

    companion object {
        const val ARG_DATE = "argDate"
        const val ARG_DEFINITION = "argDefinition"

        /**
         * A null date is stored as is; onViewCreated then skips it, and date keeps the
         * LocalDateTime.now() taken when the fragment was constructed.
         */
        fun getInstance(date: DateTime?, clockDefinition: ClockDefinition) : AddClockingFragment {
            return AddClockingFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_DATE, date)
                    putSerializable(ARG_DEFINITION, clockDefinition)
                }
            }
        }
    }

    private var _binding: FragmentAddMissingEventBinding? =  null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding: FragmentAddMissingEventBinding
        get() = _binding!!

    /**
     * Called when the toolbar home item is pressed; the press is reported as handled even when
     * this is null.
     */
    var onBackClick: (() -> Unit)? = null

    /**
     * The setter updates labels through binding, so assigning date is only possible while the view
     * exists.
     */
    internal var date: LocalDateTime = LocalDateTime.now()
        set (value) {
            field = value
            updateDateTexts()
        }

    /**
     * Once true, a successful submit does not overwrite the activity result, which keeps the
     * intent carrying the picked day.
     */
    internal var changedDate = false

    private lateinit var clockClient: ClockingClient
    private lateinit var statisticsClient: StatisticsClient
    private var userCalculations: UserCalculations? = null

    private var selectedDefinition: ClockDefinition? = null
    private var dialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        clockClient = ClockingClient()
        statisticsClient = StatisticsClient()
        // A missing argument, or one of another type, fails fragment creation at once.
        selectedDefinition = arguments?.getSerializable(ARG_DEFINITION) as? ClockDefinition
            ?: throw Exception("AddClockingFragment expects a ClockDefinition as argument.")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAddMissingEventBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val date = arguments?.getSerializable(ARG_DATE) as? DateTime

        if (date != null){
            // Seconds and millis are zeroed: a date argument read with the clock at 14:37:52
            // becomes that day at 14:37:00.000.
            this.date = date.toLocalDateTime().withTime(
                    LocalTime.now().hourOfDay,
                    LocalTime.now().minuteOfHour,
                    0, 0)
        }

        initUi()
        loadPastEvents()
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackClick?.invoke()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun initUi() {
        binding.toolbar.setTitleCentered(true)
        // Needed so the home button press reaches onOptionsItemSelected.
        setHasOptionsMenu(true)
        (requireActivity() as AppCompatActivity)
                .setSupportActionBar(binding.toolbar)
        (requireActivity() as AppCompatActivity)
                .supportActionBar
                ?.also { actionBar ->
                    actionBar.setDisplayHomeAsUpEnabled(true)
                    actionBar.setTitle(R.string.add_request_clocking_title)
                }

        binding.definitionTitleTextView.text = selectedDefinition?.name
        updateDateTexts()

        binding.dateLayout.setOnClickListener {
            // The picker supplies a day as a DateTime; only its day is kept, while hour and minute
            // come from the current value.
            Dialogs.showDatePicker(activity?.supportFragmentManager!!, date.toDateTime(), false,
                false) {
                // This compares against the old value, so it must run before date is reassigned
                // below. Once a new day was picked it stays set, as the result keeps a date.
                changedDate = changedDate || !it.isSameDay(date.toDateTime())
                val intent = Intent()
                intent.putExtra(ARG_DATE, it)
                // RESULT_OK with the picked day is set as soon as the day is chosen, before
                // anything is submitted.
                activity?.setResult(Activity.RESULT_OK, intent)

                val minute = date.minuteOfHour
                val hour = date.hourOfDay
                // Example: with 09:15 selected, picking another day gives that day at 09:15.
                date = it.toLocalDateTime().hourOfDay().setCopy(hour).minuteOfHour().setCopy(minute)

                loadPastEvents()
            }
        }

        binding.timeLayout.setOnClickListener {
            // Only hour and minute change here and the day stays the same, so recent events are
            // not reloaded.
            val timePicker = TimePickerDialogFragment { hour, minute ->
                date = date
                        .hourOfDay().setCopy(hour)
                        .minuteOfHour().setCopy(minute)
            }
            timePicker.show(childFragmentManager, null)
        }

        binding.addButton.setOnClickListener {
            addMissingEvent()
        }
    }

    private fun updateDateTexts() {
        binding.dateTextView.text = date.toDateTime().getDateString()
        binding.timeTextView.text = date.toDateTime().getTimeString()
    }

    internal fun loadPastEvents() {
        lifecycleScope.launch {
            // Queries a window that reaches five days back from the selected date to the selected
            // date itself.
            when (val response = statisticsClient.getUserCalculations(
                date.toDateTime().minusDays(5).withAllDayTime(),
                date.toDateTime().withAllDayTime()
            )) {
                is NetworkResponse.Success -> {
                    // Kept so calculateRecentEvents can look up absences for the shown days.
                    userCalculations = response.data
                    calculateRecentEvents(response.data.allClockings)
                }
                is NetworkResponse.Failure -> {
                    // On failure the whole recent events section is hidden.
                    binding.recentEventsLayout.visibility = View.GONE
                }
            }
        }
    }

    private fun addMissingEvent() {
        // Without a definition id, nothing is sent and no dialog is shown.
        val definitionId = selectedDefinition?.id ?: return

        // The loading dialog stays until setDialog replaces it or the fragment is destroyed.
        setDialog(Dialogs.showLoadingDialog(requireContext(),
            getString(R.string.missing_event_loading)))
        lifecycleScope.launch {
            when (val response = clockClient.insertEvent(definitionId,
                date.toDateTime(), binding.commentEditText.text.toString())) {

                is NetworkResponse.Success -> {
                    // Without a day change, RESULT_OK is set with no data; after one, the earlier
                    // result with the picked day is left in place.
                    if (!changedDate) {
                        activity?.setResult(Activity.RESULT_OK)
                    }
                    requireActivity().finish()
                }
                is NetworkResponse.Failure -> {
                    // The fragment stays open after the error, so the user can edit and submit
                    // again.
                    setDialog(Dialogs.showErrorDialog(requireContext(), response.data.prettyErrorMessage()))
                }
            }
        }
    }

    private fun calculateRecentEvents(events: List<UserCalculations.DailyCalculation.Clocking>) {
        // The descending order here does not decide what is shown, since showRecentEvents sorts
        // ascending again.
        val sortedClockings = events
                .sortedByDescending { it.timeStamp }

        // The previous day of the selected date, not of the actual current day.
        val yesterday = date.minusDays(1)
        val todayClockins = sortedClockings.filter { isEventOnDay(it, date.toDateTime()) }
        val todayAbsences = userCalculations?.absencesOnDay(date.toDateTime())
            ?: emptyList()
        val yesterdayClockings = sortedClockings.filter { isEventOnDay(it, yesterday.toDateTime()) }
        val yesterdayAbsences = userCalculations?.absencesOnDay(yesterday.toDateTime())
            ?: emptyList()

        // Cleared first so a reload after a new day is picked does not append a second copy.
        binding.recentEventsLayout.removeAllViewsInLayout()

        // A day counts as empty only when it has neither clockings nor absences.
        if (todayClockins.isEmpty() && todayAbsences.isEmpty()) {
            showEmptyDate(date.toDateTime())
        } else {
            showRecentEvents(date.toDateTime(), todayClockins, todayAbsences)
        }

        // Add separator
        binding.recentEventsLayout.addView(View(context).apply {
            // A full-width divider, 1dp high, between the selected day and the previous day.
            layoutParams = ActionBar.LayoutParams(MATCH_PARENT,
                context.dpToPx(1.0))
            setBackgroundColor(ContextCompat.getColor(context, R.color.divider))
        })

        addRecentEventsSpace(8.0)

        if (yesterdayClockings.isEmpty() && yesterdayAbsences.isEmpty()) {
            showEmptyDate(yesterday.toDateTime())
        } else {
            showRecentEvents(yesterday.toDateTime(), yesterdayClockings, yesterdayAbsences)
        }
    }

    private fun addRecentEventsTitle(date: DateTime) {
        binding.recentEventsLayout.addView(TextView(requireContext()).apply {
            setTextColor(ContextCompat.getColor(requireContext(), R.color.text_dark))
            alpha = 0.6f
            textSize = 12.0f

            // The localized "today" label and a dash go before the weekday only when the shown
            // date is the current day.
            var today = ""
            if (date.isToday()) {
                today = getString(R.string.today).plus(" - ")
            }
            // Weekday name in the device locale with its first letter capitalized.
            val day = date.dayOfWeek().getAsText(Locale.getDefault()).capitalize()
            val full = today.plus("$day ${date.getDateString()}")
            val spannable =  SpannableString(full)

            text = spannable
        })
    }

    private fun addRecentEventsSpace(space: Double) {
        binding.recentEventsLayout.addView(View(requireContext()).apply {
            // One pixel wide and the given dp high, so it only adds vertical space in the list.
            layoutParams = ViewGroup.LayoutParams(1, requireContext().dpToPx(
                space))
        })
    }

    private fun showRecentEvents(date: DateTime, events: List<UserCalculations.DailyCalculation.Clocking>,
                                 absences: List<UserCalculations.DailyCalculation.Absence>) {
        addRecentEventsTitle(date)
        addRecentEventsSpace(4.0)
        absences.forEach {
            binding.recentEventsLayout.addView(TextView(requireContext()).apply {
                setTextColor(ContextCompat.getColor(requireContext(), R.color.text_dark))
                // Pending absences get their status title in parentheses; absences with any other
                // status show the name alone.
                text =
                    it.name + (if (it.status == ApprovalStatus.Pending) " (${getString(it.status!!.getTitle())})"
                                else "")
            })
        }
        // Clockings are listed oldest first, below the absences.
        events.sortedBy { it.timeStamp }
                .forEach { clocking ->
                    binding.recentEventsLayout.addView(RecentEventView(requireContext()).apply {
                        setData(clocking)
                    })
                }

        addRecentEventsSpace(8.0)
    }

    private fun showEmptyDate(date: DateTime) {
        addRecentEventsTitle(date)
        binding.recentEventsLayout.addView(TextView(requireContext()).apply {
            setTextColor(ContextCompat.getColor(requireContext(), R.color.text_dark))
            text = getString(R.string.missing_event_recent_events_empty)
        })

        addRecentEventsSpace(8.0)
    }

    /**
     * Matches on year and day of year, each read in its own chronology and zone; a null date never
     * matches.
     */
    private fun isEventOnDay(event: UserCalculations.DailyCalculation.Clocking, date: DateTime?): Boolean {
        val timeStamp = event.timeStamp
        return date != null &&
            timeStamp.year == date.year &&
            timeStamp.dayOfYear == date.dayOfYear
    }

    /**
     * Dismisses the previous dialog before storing the new one, so at most one dialog held here
     * stays open.
     */
    private fun setDialog(value: AlertDialog?) {
        dialog?.dismiss()
        dialog = value
    }
}
