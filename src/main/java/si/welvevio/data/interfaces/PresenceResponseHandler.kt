/*
 * Callback contract for a request returning presence data, possibly null.
 */
package si.welvevio.data.interfaces

import si.welvevio.models.api.Presence

interface PresenceResponseHandler : BaseResponseHandler {
    fun onPresenceReceived(presence: Presence?)
}
