/*
 * Shows a swipeable day-by-day history: a ViewPager holds one HistoryDayFragment per day in a
 * 200-day window centered on a chosen date, and a header shows the current day with a relative or
 * weekday label. setUpPagerAdapter rebuilds the window when the user picks a date in the picker or
 * a result brings a different day. Swiping only moves within the window, and onPageSelected keeps
 * currentDate and the header in step. currentDate is the state that the picker and
 * onActivityResult both read.
 */
package si.welvevio.views.history

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import si.welvevio.R
import si.welvevio.databinding.FragmentHistoryBinding
import si.welvevio.extensions.getDateString
import si.welvevio.extensions.isSameDay
import si.welvevio.extensions.isToday
import si.welvevio.extensions.swipeBackward
import si.welvevio.extensions.swipeForward
import si.welvevio.views.common.DatePickerDialogFragment
import java.util.TimeZone

class HistoryFragment : Fragment(), ViewPager.OnPageChangeListener {

    private var _binding: FragmentHistoryBinding? = null
    private val binding get() = _binding!!

    /**
     * Null until setUpPagerAdapter first runs from initUi; after that it is set only through
     * updateCurrentDate.
     */
    private var currentDate: DateTime? = null
    private val adapter get() = binding.viewPager.adapter as? HistoryPagerAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHistoryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val date = data?.getSerializableExtra(ARG_DATE) as? DateTime
        date ?: return
        // Rebuilds only when the returned date falls on a different calendar day from the one
        // shown, so a result for the same day keeps the pager where it is.
        if (currentDate != null && currentDate?.isSameDay(date) == false) {
            setUpPagerAdapter(date)
        }
    }

    private fun initUi() {
        binding.viewPager.addOnPageChangeListener(this)
        // Keeps four pages on each side of the current one alive, so nearby days are not recreated
        // on short swipes.
        binding.viewPager.offscreenPageLimit = 4

        val selectedDate = arguments?.getSerializable(ARG_DATE) as? DateTime
        setUpPagerAdapter(selectedDate ?: DateTime.now())

        binding.leftArrowImageView.setOnClickListener {
            binding.viewPager.swipeBackward()
        }
        binding.rightArrowImageView.setOnClickListener {
            binding.viewPager.swipeForward()
        }
        binding.selectedDateLayout.setOnClickListener {
            openDatePicker()
        }
    }

    private fun setUpPagerAdapter(medianDate: DateTime = DateTime.now()) {
        // A new adapter replaces the old one with all its pages; with
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible day is resumed.
        binding.viewPager.adapter = HistoryPagerAdapter(generateDateList(medianDate), childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        // With the 200-entry list from generateDateList the index is 100, and dates[100] is
        // medianDate itself, so the chosen day opens in the middle with 100 days to swipe back and
        // 99 forward.
        val index = adapter!!.count / 2
        binding.viewPager.currentItem = index
        updateCurrentDate(adapter!!.dates[index])
    }

    private fun updateCurrentDate(date: DateTime) {
        currentDate = date
        val dateText = date.getDateString()
        val dayOfWeekFormatter = DateTimeFormat.forPattern("EEEE")
            .withZone(DateTimeZone.forTimeZone(TimeZone.getDefault()))
        // Yesterday, today and tomorrow get their own strings; any other day shows its full
        // weekday name in the device's default time zone.
        val day = when {
            date.isSameDay(DateTime.now().minusDays(1)) -> {
                getString(R.string.history_yesterday)
            }
            date.isToday() -> {
                getString(R.string.today)
            }
            date.isSameDay(DateTime.now().plusDays(1)) -> {
                getString(R.string.history_tomorrow)
            }
            else -> {
                dayOfWeekFormatter.print(date)
            }
        }
        binding.dateTextView.text = "$dateText - $day"
    }

    private fun openDatePicker() {
        val dialog = DatePickerDialogFragment()
        val args = Bundle()
        args.putSerializable(DatePickerDialogFragment.KEY_SELECTED_DATE, currentDate)
        dialog.arguments = args
        // DatePickerDialog reports months counting from 0, hence month + 1; the time of day comes
        // from now.
        dialog.onDateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, day ->
            val date = DateTime.now()
                .year().setCopy(year)
                .monthOfYear().setCopy(month + 1)
                .dayOfMonth().setCopy(day)
            setUpPagerAdapter(date)
        }
        dialog.show(childFragmentManager, null)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // getOrNull ignores a position outside the list instead of throwing.
        val date = adapter?.dates?.getOrNull(position)
        date?.let { updateCurrentDate(it) }
    }

    private fun generateDateList(medianDate: DateTime): List<DateTime> {
        val dates = mutableListOf<DateTime>()
        // Starts 100 days before medianDate and stops before adding the day that matches
        // medianDate plus 100, so the list holds 200 consecutive days, from median minus 100
        // through median plus 99.
        var tempDate = medianDate.minusDays(100)
        while (true) {
            dates.add(tempDate)
            tempDate = tempDate.plusDays(1)
            if (tempDate.isSameDay(medianDate.plusDays(100)))
                break
        }
        return dates
    }

    companion object {
        private val ARG_DATE = "argDate"

        fun createInstance(date: DateTime? = null): HistoryFragment {
            val fragment = HistoryFragment()
            val args = Bundle()
            args.putSerializable(ARG_DATE, date)
            fragment.arguments = args
            return fragment
        }
    }
}
