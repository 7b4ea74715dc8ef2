/*
 * Describes a clocking point with the beacons and geofence locations that identify it, plus
 * mutable fields for whichever one was detected, and equality and hashing ignore those fields.
 */
package si.welvevio.models.api

import com.google.gson.annotations.SerializedName

data class ClockingPoint(
    @SerializedName("Id") val id: String,
    @SerializedName("Name") val name: String,
    @SerializedName("Beacons") val beacons: List<Beacon> = emptyList(),
    @SerializedName("GeoLocations") val geoLocations: List<GeoFenceLocation> = emptyList(),
) {
    /**
     * Set after construction and kept out of equals and hashCode, so changing it doesn't move the
     * point within a HashSet or HashMap.
     */
    var detectedBeacon: Beacon? = null
    var detectedLocation: GeoFenceLocation? = null

    // Detected beacon and location are not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ClockingPoint

        if (id != other.id) return false
        if (name != other.name) return false
        if (beacons != other.beacons) return false
        if (geoLocations != other.geoLocations) return false

        return true
    }

    /**
     * Combines the same four properties as equals with factor 31, so equal points share a hash.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + beacons.hashCode()
        result = 31 * result + geoLocations.hashCode()
        return result
    }
}
