/*
 * Holds a clock timeline and a selection, and exposes both as read-only StateFlows. Selecting a
 * segment and selecting a clocking event id exclude each other: each setter clears the other, so
 * after any setter call at most one of the two selections is non-null. updateTimeline replaces
 * only the timeline and leaves the selection unchanged.
 */
package si.welvevio.views.history

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import si.welvevio.models.local.ClockTimeline
import si.welvevio.models.local.Segment

class SegmentedTimelineViewModel : ViewModel() {

    private val _clockTimeline: MutableStateFlow<ClockTimeline?> = MutableStateFlow(null)
    private val _selectedSegment: MutableStateFlow<Segment?> = MutableStateFlow(null)
    private val _selectedClockingEventId: MutableStateFlow<String?> = MutableStateFlow(null)

    val clockTimeline: StateFlow<ClockTimeline?> get() = _clockTimeline.asStateFlow()
    val selectedSegment: StateFlow<Segment?> get() = _selectedSegment.asStateFlow()
    val selectedClockingEventId: StateFlow<String?> get() = _selectedClockingEventId.asStateFlow()

    fun setSelectedSegment(segment: Segment?) {
        _selectedSegment.value = segment
        _selectedClockingEventId.value = null
    }

    fun setSelectedClockingEventId(id: String?) {
        _selectedClockingEventId.value = id
        _selectedSegment.value = null
    }

    fun updateTimeline(clockTimeline: ClockTimeline) {
        _clockTimeline.value = clockTimeline
    }

}
