/*
 * Callback contract for a request returning a clocking status, possibly null.
 */
package si.welvevio.data.interfaces

import si.welvevio.models.api.ClockingStatus

interface ClockingStatusResponseHandler : BaseResponseHandler {
    fun onClockingStatusReceived(clockingStatus: ClockingStatus?)
}
