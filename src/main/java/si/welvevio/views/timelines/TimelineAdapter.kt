/*
 * Feeds a RecyclerView with one row per dated daily calculation, plus month separator rows.
 * setData sorts the calculations, builds TimelineRow items and replaces the whole list. The
 * framework then calls getItemViewType, onCreateViewHolder and onBindViewHolder, which map Data
 * rows to day holders and Separator rows to month holders. The constructor's type fixes what every
 * day row shows, and each day row's divider depends on the row after it.
 */
package si.welvevio.views.timelines

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.joda.time.DateTime
import si.welvevio.databinding.ItemTimelineRowDayBinding
import si.welvevio.databinding.ItemTimelineRowMonthBinding
import si.welvevio.extensions.isToday
import si.welvevio.models.api.UserCalculations
import si.welvevio.models.local.SystemSettings

class TimelineAdapter(
    private val type: TimelineType,
    private val isUserClockedIn: Boolean,
    private val balanceType: SystemSettings.ResponseBalanceType,
    private val onClick: ((DateTime?) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<TimelineRow> = listOf()

    /**
     * Replaces the list and refreshes every row, because no diff is computed.
     */
    private fun setItems(value: List<TimelineRow>) {
        items = value
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * A position outside the list yields null and falls into the throwing branch.
     */
    override fun getItemViewType(position: Int): Int = when (items.getOrNull(position)) {
        is TimelineRow.Data -> VIEW_TYPE_DATA
        is TimelineRow.Separator -> VIEW_TYPE_SEPARATOR
        else -> throw Exception("Unexpected TimelineRow type in the Adapter.")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_DATA -> TimelineRowViewHolder(
                ItemTimelineRowDayBinding.inflate(inflater, parent, false), onClick
            )
            VIEW_TYPE_SEPARATOR -> TimelineMonthSeparatorViewHolder(
                ItemTimelineRowMonthBinding.inflate(inflater, parent, false)
            )
            else -> throw Exception("Unexpected viewType in the Adapter.")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A position past the end of the list is skipped without binding.
        val timelineRow = items.getOrNull(position) ?: return

        if (timelineRow is TimelineRow.Data) {
            setUpTimelineRowVH(holder as TimelineRowViewHolder, timelineRow)
        } else if (timelineRow is TimelineRow.Separator) {
            setUpSeparatorVH(holder as TimelineMonthSeparatorViewHolder, timelineRow)
        }

        // Runs for every row, including separators; their holders are skipped by the safe cast in
        // updateDividerVisibility.
        updateDividerVisibility(holder, position)
    }

    private fun setUpTimelineRowVH(holder: TimelineRowViewHolder, item: TimelineRow.Data) {
        // setData drops days with a null dateTime, so this cannot throw.
        val date =
            item.dailyCalculation.dateTime ?: throw Exception("Timeline Row does not have a Date object.")

        // The adapter's type picks which holder overload is called. Balance values are converted
        // to Double, and a null stays null.
        when (type) {
            TimelineType.Schedule -> holder.setData(
                date,
                item.dailyCalculation.timePolicy,
                item.dailyCalculation.absences
            )
            TimelineType.Balances -> holder.setData(
                date,
                isUserClockedIn,
                balanceType,
                runningValue = item.dailyCalculation.calculationResultSummary.runningBalanceValue?.toDouble(),
                dailyValue = item.dailyCalculation.calculationResultSummary.dailyBalanceValue?.toDouble()
            )
            TimelineType.Exceptions -> holder.setData(
                date,
                item.dailyCalculation.exceptions
            )
            else -> {}
        }
    }

    private fun setUpSeparatorVH(holder: TimelineMonthSeparatorViewHolder, item: TimelineRow.Separator) {
        holder.setData(item.date)
    }

    /**
     * A day row shows its divider unless the next row is a separator. The last row has no next
     * row, so its divider is shown. For rows 31st, separator, 1st, the 31st hides its divider.
     */
    private fun updateDividerVisibility(holder: RecyclerView.ViewHolder, position: Int) {
        val rowIsData = items.getOrNull(position) is TimelineRow.Data
        val nextRowIsSeparator = items.getOrNull(position + 1) is TimelineRow.Separator
        (holder as? TimelineRowViewHolder)?.showDivider(rowIsData && !nextRowIsSeparator)
    }

    /**
     * Rows are sorted by ascending date, and a separator goes before any day that falls on the
     * 1st. A list that starts on the 2nd gets no separator for that month, and a duplicated 1st
     * gets two separators.
     */
    fun setData(items: List<UserCalculations.DailyCalculation>) {
        // Days without a date have no row.
        val sorted = items.filter { it.dateTime != null }.sortedWith(compareBy { it.dateTime })
        val timelineRows = mutableListOf<TimelineRow>()

        for (item in sorted) {
            item.dateTime?.let { date ->
                if (date.dayOfMonth == 1) {
                    timelineRows += TimelineRow.Separator(date)
                }
            }
            timelineRows += TimelineRow.Data(item)
        }

        setItems(timelineRows)
    }

    /**
     * Returns the adapter position of the first Data row dated today, with separators counted, or
     * -1 when no row matches.
     */
    fun getIndexOfTodayRow(): Int {
        return items.indexOfFirst {
            when (it) {
                is TimelineRow.Data -> {
                    it.dailyCalculation.dateTime?.isToday() ?: false
                }
                else -> false
            }
        }
    }

    /**
     * Data wraps one day; Separator holds the date of the month's first day, which it comes
     * before.
     */
    sealed class TimelineRow {
        data class Data(val dailyCalculation: UserCalculations.DailyCalculation) : TimelineRow()
        data class Separator(val date: DateTime) : TimelineRow()
    }
}

/**
 * View type ids returned by getItemViewType and matched in onCreateViewHolder; the two values must
 * differ.
 */
private const val VIEW_TYPE_DATA = 0

private const val VIEW_TYPE_SEPARATOR = 1
