/*
 * Callback contract for an absence period availability request, whose result may arrive as null.
 */
package si.welvevio.data.interfaces

import si.welvevio.models.api.AbsencePeriodAvailability

interface AbsencePeriodAvailabilityResponseHandler : BaseResponseHandler {
    fun onAbsencePeriodAvailabilityReceived(absenceAvailability: AbsencePeriodAvailability?)
}
