/*
 * States of one clock-event operation: adding, undoing, success (with a flag for offering undo),
 * or failure.
 */
package si.welvevio.views.home

import si.welvevio.models.api.ClockButtonData
import si.welvevio.models.api.ClockEvent

sealed class ClockEventState {
    data class Adding(val data: ClockButtonData) : ClockEventState()
    data class Undoing(val event: ClockEvent) : ClockEventState()
    data class Success(val event: ClockEvent, val showUndo: Boolean) : ClockEventState()
    data class Failure(val error: si.welvevio.models.local.Error) : ClockEventState()
}
