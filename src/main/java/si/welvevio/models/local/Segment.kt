/*
 * Turns one segment of a daily calculation into a drawable piece of a day timeline, with its
 * horizontal span as a fraction of the day, a fill color, rounded-edge flags and tooltip text. The
 * secondary constructor runs map once, filling the mutable fields; the no-argument constructor
 * leaves the defaults (light gray, sharp edges, no span, no tooltip). Neighbour segments in the
 * passed list decide edge rounding, and types 1 and 2 share one tooltip built from the whole list.
 */
package si.welvevio.models.local

import android.graphics.Color.parseColor
import androidx.compose.ui.graphics.Color
import androidx.core.content.ContextCompat
import org.joda.time.DateTime
import org.joda.time.Days
import si.welvevio.App
import si.welvevio.R
import si.welvevio.extensions.getTimeString
import si.welvevio.helpers.BuildFlavor
import si.welvevio.models.api.UserCalculations

class Segment() {
    var color = Color.LightGray
    var leftEdgeRounded = false
    var rightEdgeRounded = false
    var tooltipText: String? = null
    var startPosition: Double? = null
    var endPosition: Double? = null
    /**
     * Missing ends count as 0, so a segment from 0.25 to 0.5 has width 0.25, and one with no
     * positions has width 0.
     */
    val width: Double
        get() = (endPosition ?: 0.0) - (startPosition ?: 0.0)
    var typeValue: Int? = null



    /**
     * The segment's startTime and endTime must be non-null, as map dereferences both with !! and
     * throws otherwise.
     */
    constructor(segment: UserCalculations.DailyCalculation.Segment, allSegments: List<UserCalculations.DailyCalculation.Segment>, currentDate: DateTime, forceSharpEdges: Boolean = false, shiftStartTime: DateTime? = null) : this() {
        map(segment, allSegments, currentDate, forceSharpEdges, shiftStartTime)
    }

    private fun map(segment: UserCalculations.DailyCalculation.Segment, allSegments: List<UserCalculations.DailyCalculation.Segment>, currentDate: DateTime, forceSharpEdges: Boolean, shiftStartTime: DateTime?) {
        typeValue = segment.typeValue

        // Only a day offset of exactly -1 clamps the start to the left edge; any other date uses
        // the start's minute of day.
        val startsAtPreviousDay = Days.daysBetween(currentDate.toLocalDate(), segment.startTime!!.toLocalDate()).days == -1
        val endsAtNextDay = Days.daysBetween(currentDate.toLocalDate(), segment.endTime!!.toLocalDate()).days == 1

        // Positions are fractions of the day (1440 minutes)
        startPosition = if (startsAtPreviousDay) 0.0 else segment.startTime.minuteOfDay / 1440.0
        // A value of 1440 minutes or an end on the next day fills to 1.0, so a next-day midnight
        // end is not read as minute 0; an 18:00 end gives 1080 / 1440 = 0.75.
        endPosition = if (segment.value == 1440.0 || endsAtNextDay) 1.0 else segment.endTime.minuteOfDay / 1440.0

        // A color string from the segment wins over the type palette; parseColor throws
        // IllegalArgumentException if it cannot parse the string.
        color = if (!segment.color.isNullOrEmpty()) {
            Color(parseColor(segment.color))
        } else when (segment.typeValue) {
            1 -> Color(ContextCompat.getColor(App.appContext, R.color.segmented_timeline_planned_presence_background))
            2 -> Color(ContextCompat.getColor(App.appContext, R.color.segmented_timeline_required_presence_background))
            3 -> Color(ContextCompat.getColor(App.appContext, R.color.segmented_timeline_segment_green))
            4 -> Color(ContextCompat.getColor(App.appContext, R.color.segmented_timeline_segment_blue))
            5 -> Color(ContextCompat.getColor(App.appContext, R.color.purple))
            6 -> Color(ContextCompat.getColor(App.appContext, R.color.segmented_timeline_segment_green))
            7 -> Color(ContextCompat.getColor(App.appContext, R.color.segmented_timeline_segment_yellow))
            else -> Color(ContextCompat.getColor(App.appContext, R.color.black))
        }

        // With forceSharpEdges both flags keep their false default.
        if (!forceSharpEdges) {
            // An edge is rounded when the neighbour in the list does not meet it at the same
            // minute; the first segment has no neighbour, so it is rounded unless it starts at
            // position 0. indexOf matches by equals, so the first equal entry's neighbours are
            // used.
            leftEdgeRounded = segment.startTime.minuteOfDay() != allSegments.getOrNull(allSegments.indexOf(segment) - 1)?.endTime?.minuteOfDay() && startPosition != 0.0
            rightEdgeRounded = segment.endTime.minuteOfDay() != allSegments.getOrNull(allSegments.indexOf(segment) + 1)?.startTime?.minuteOfDay() && !endsAtNextDay
        }

        tooltipText = when (typeValue) {
            1, 2 -> {
                // Planned and required segments share one tooltip, built from the first segment of
                // each type in the whole list, so both show the same text.
                val plannedTimeSegment: UserCalculations.DailyCalculation.Segment? = allSegments.firstOrNull { x -> x.typeValue == 1 }
                val requiredTimeSegment: UserCalculations.DailyCalculation.Segment? = allSegments.firstOrNull { x -> x.typeValue == 2 }
                val plannedTimeStart: String? = plannedTimeSegment?.let { x -> getTimeString(x.startTime!!) }
                val plannedTimeEnd: String? = plannedTimeSegment?.let { x -> getTimeString(x.endTime!!) }
                val requiredTimeStart: String? = requiredTimeSegment?.let { x -> getTimeString(x.startTime!!) }
                val requiredTimeEnd: String? = requiredTimeSegment?.let { x -> getTimeString(x.endTime!!) }

                val requiredText = if (requiredTimeSegment != null) {
                    "${App.appContext.getString(if (BuildFlavor.isAllHours()) R.string.segmented_timeline_view_required_time else R.string.segmented_timeline_view_required)}: $requiredTimeStart - $requiredTimeEnd"
                } else {
                    ""
                }

                val paidTimeText = if (plannedTimeSegment != null) {
                    "\n${App.appContext.getString(R.string.segmented_timeline_view_paid_time)}: $plannedTimeStart - $plannedTimeEnd"
                } else {
                    ""
                }

                // Each part after the required text opens with a newline, and trim('\n') removes
                // the leading one when the required segment is absent.
                val shiftStartText: String = if (shiftStartTime != null) {
                    "\n${App.appContext.getString(R.string.segmented_timeline_view_shift_start)}: ${getTimeString(shiftStartTime)}"
                } else {
                    ""
                }

                "$requiredText$paidTimeText$shiftStartText".trim('\n')
            }
            3, 6 -> "${App.appContext.getString(R.string.history_paid_absence)}: ${getTimeString(segment.startTime)} - ${getTimeString(segment.endTime)}"
            4 -> "${App.appContext.getString(R.string.history_paid_time)}: ${getTimeString(segment.startTime)} - ${getTimeString(segment.endTime)}"
            5 -> "${App.appContext.getString(R.string.history_missing)}: ${getTimeString(segment.startTime)} - ${getTimeString(segment.endTime)}"
            7 -> "${App.appContext.getString(if (BuildFlavor.isAllHours()) R.string.history_unpaid_time else R.string.history_unpaid)}: ${getTimeString(segment.startTime)} - ${getTimeString(segment.endTime)}"
            // Type 17 labels the tooltip with the segment's own category name rather than a fixed
            // string resource.
            17 -> "${segment.categoryDefinitionName}: ${getTimeString(segment.startTime)} - ${getTimeString(segment.endTime)}"
            else -> null
        }
    }
}
