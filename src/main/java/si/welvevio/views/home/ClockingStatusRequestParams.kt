/*
 * Location, beacon and clocking point sent with a clocking-status request.
 */
package si.welvevio.views.home

import android.location.Location
import si.welvevio.models.api.Beacon

data class ClockingStatusRequestParams(val location: Location?, val beacon: Beacon?, val clockingPointId: String?)
