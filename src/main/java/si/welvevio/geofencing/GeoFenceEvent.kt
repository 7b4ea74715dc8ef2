/*
 * Closed set of geofencing events: a permission change, a detected location, a changed list of
 * detected clocking points, or a manually selected clocking point, which may be null.
 */
package si.welvevio.geofencing

import android.location.Location
import si.welvevio.models.api.ClockingPoint

sealed class GeoFenceEvent {

    data class PermissionChange(val isGranted: Boolean): GeoFenceEvent()

    data class LocationDetected(val location: Location): GeoFenceEvent()

    data class DetectedClockingPointsChanged(val clockingPoints: List<ClockingPoint>): GeoFenceEvent()

    data class ManuallySelectedClockingPointChanged(val clockingPoint: ClockingPoint?): GeoFenceEvent()
}
