/*
 * Binds one day row of the timeline: the day number, weekday and colours, plus one of three
 * content views in a frame. Each setData overload records the date for click callbacks, clears the
 * frame and adds a fresh balance, exception or schedule view. Balance and exception content is
 * attached only for today or earlier, while schedule content is attached for any date.
 */
package si.welvevio.views.timelines

import android.view.View
import android.widget.FrameLayout.LayoutParams
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants
import si.welvevio.R
import si.welvevio.databinding.ItemTimelineRowDayBinding
import si.welvevio.extensions.isAfterToday
import si.welvevio.extensions.isToday
import si.welvevio.models.api.CalculationResult
import si.welvevio.models.api.UserCalculations
import si.welvevio.models.local.SystemSettings

class TimelineRowViewHolder(
    val binding: ItemTimelineRowDayBinding,
    private val onClick: ((DateTime?) -> Unit)?
) :
    RecyclerView.ViewHolder(binding.root) {

    /**
     * Last bound date, read at click time so that a recycled holder reports the row it currently
     * shows.
     */
    private var date: DateTime? = null

    init {
        // Without a handler the row loses its foreground and arrow, but the click listener below
        // is still set and then does nothing.
        if (onClick == null) {
            binding.rootLayout.foreground = null
            binding.arrowImageView.visibility = View.GONE
        }

        binding.rootLayout.setOnClickListener {
            onClick?.invoke(date)
        }
    }

    private fun setDate(value: DateTime?) {
        date = value
        renderDate(value)
    }

    fun setData(
        date: DateTime,
        isUserClockedIn: Boolean,
        responseBalanceType: SystemSettings.ResponseBalanceType,
        runningValue: Double?,
        dailyValue: Double?
    ) {
        setDate(date)

        // A new view is created on every bind; removeAllViews drops the previous row's content so
        // views do not pile up when holders are recycled.
        val balanceView = BalanceView(itemView.context)
        binding.frameLayout.removeAllViews()
        if (!date.isAfterToday) {
            binding.frameLayout.addView(
                balanceView, LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                )
            )
        }

        // The view is filled even when it was not attached. The flag is true for any day before
        // today's midnight, or for today when the user is not clocked in; today while clocked in
        // gives false.
        balanceView.setData(
            date.isBefore(DateTime.now().withTimeAtStartOfDay()) || date.isToday && !isUserClockedIn,
            responseBalanceType,
            runningValue,
            dailyValue
        )
    }

    fun setData(date: DateTime, exceptions: List<CalculationResult>?) {
        setDate(date)

        val exceptionView = ExceptionView(itemView.context)
        binding.frameLayout.removeAllViews()
        if (!date.isAfterToday) {
            binding.frameLayout.addView(
                exceptionView, LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                )
            )
        }

        exceptionView.setData(exceptions)
    }

    fun setData(
        date: DateTime,
        timePolicy: UserCalculations.DailyCalculation.TimePolicy?,
        absences: List<UserCalculations.DailyCalculation.Absence>?
    ) {
        setDate(date)

        val scheduleView = ScheduleView(itemView.context)
        binding.frameLayout.removeAllViews()
        binding.frameLayout.addView(
            scheduleView, LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        )

        scheduleView.setData(timePolicy, absences)
    }

    fun showDivider(show: Boolean) {
        binding.divider.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun renderDate(date: DateTime?) {
        // A null date leaves the texts and colours from the previous binding.
        date ?: return

        binding.dayTextView.text = date.dayOfMonth.toString()
        binding.weekdayTextView.text = date.toString("EEEE")

        // Sundays get red day and weekday text; today gets the highlight background, and every
        // other day gets the list background.
        val textColor = if (date.dayOfWeek().get() == DateTimeConstants.SUNDAY) {
            ContextCompat.getColor(itemView.context, R.color.red)
        } else {
            ContextCompat.getColor(itemView.context, R.color.text_dark)
        }
        binding.dayTextView.setTextColor(textColor)
        binding.weekdayTextView.setTextColor(textColor)

        val backgroundColor = if (date.isToday) {
            ContextCompat.getColor(itemView.context, R.color.timeline_row_highlight)
        } else {
            ContextCompat.getColor(itemView.context, R.color.list_background)
        }
        binding.rootLayout.setBackgroundColor(backgroundColor)
    }
}
