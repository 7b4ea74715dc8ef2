/*
 * Month header row of the timeline that prints its date as an abbreviated month name and
 * four-digit year using the "MMM yyyy" pattern.
 */
package si.welvevio.views.timelines

import androidx.recyclerview.widget.RecyclerView
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import si.welvevio.databinding.ItemTimelineRowMonthBinding

class TimelineMonthSeparatorViewHolder(val binding: ItemTimelineRowMonthBinding) : RecyclerView.ViewHolder(binding.root) {

    fun setData(date: DateTime) {
        binding.textView.text = DateTimeFormat.forPattern("MMM yyyy").print(date)
    }

}
