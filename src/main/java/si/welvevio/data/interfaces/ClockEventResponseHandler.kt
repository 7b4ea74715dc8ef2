/*
 * Callback contract for a request returning one clock event, possibly null.
 */
package si.welvevio.data.interfaces

import si.welvevio.models.api.ClockEvent

interface ClockEventResponseHandler : BaseResponseHandler {
    fun onClockEventReceived(clockEvent: ClockEvent?)
}
