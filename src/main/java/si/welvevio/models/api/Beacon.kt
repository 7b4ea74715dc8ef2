/*
 * Models a beacon known to the server by UUID, major and minor values and linked to a clocking
 * point by its id. A measured distance is attached on the client side and is kept out of equality
 * and hashing.
 */
package si.welvevio.models.api

import com.google.gson.annotations.SerializedName

data class Beacon(
        @SerializedName("Id") val id: String,
        @SerializedName("Name") var name: String,
        @SerializedName("Uuid") val uuid: String,
        @SerializedName("MajorValue") val major: String,
        @SerializedName("MinorValue") val minor: String,
        @SerializedName("ClockingPointId") val clockingPointId: String
) {
    /**
     * Until a measurement is stored, the distance reads as the largest possible double.
     */
    var distance: Double = Double.MAX_VALUE

    // The measured distance is left out of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Beacon

        if (id != other.id) return false
        if (name != other.name) return false
        if (uuid != other.uuid) return false
        if (major != other.major) return false
        if (minor != other.minor) return false
        if (clockingPointId != other.clockingPointId) return false

        return true
    }

    /**
     * Hashes the same six fields that equals compares, so equal beacons get equal hashes whatever
     * their distance. Name is a var in the hash, so renaming a beacon held in a hashed collection
     * stops lookups from finding it.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + uuid.hashCode()
        result = 31 * result + major.hashCode()
        result = 31 * result + minor.hashCode()
        result = 31 * result + clockingPointId.hashCode()
        return result
    }
}
