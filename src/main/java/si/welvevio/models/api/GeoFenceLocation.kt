/*
 * Gson model of a circular geofence with a centre, a radius and a clocking point id, with its own
 * equality, hashing and text form.
 */
package si.welvevio.models.api

import com.google.gson.annotations.SerializedName

data class GeoFenceLocation(@SerializedName("Id")val id : String,
                            @SerializedName("Name")val name : String,
                            @SerializedName("Latitude")val lat : Double,
                            @SerializedName("Longitude")val lng : Double,
                            @SerializedName("Radius")val radius :Double,
                            @SerializedName("ClockingPointId")val clockingPointId: String){

    /**
     * Id, name, latitude, longitude and radius must all match; clockingPointId is not compared, so
     * two fences differing only there are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as GeoFenceLocation

        if (id != other.id) return false
        if (name != other.name) return false
        if (lat != other.lat) return false
        if (lng != other.lng) return false
        if (radius != other.radius) return false
        return true
    }

    /**
     * Hashes the same five fields that equals compares, so equal objects get equal hash codes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + lat.hashCode()
        result = 31 * result + lng.hashCode()
        result = 31 * result + radius.hashCode()
        return result
    }

    /**
     * Prints id, name and coordinates, one per line, leaving out radius and clockingPointId.
     */
    override fun toString(): String {
        return "Id = $id\n" +
                "Name = $name\n" +
                "Latitude = $lat\n" +
                "Longitude = $lng\n"
    }
}
