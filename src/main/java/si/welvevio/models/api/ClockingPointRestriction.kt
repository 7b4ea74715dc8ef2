package si.welvevio.models.api

import com.google.gson.annotations.SerializedName

/**
 * A clocking point the user may clock at. id is the clocking point's id (compared with
 * ClockingPoint.id), not the id of the restriction itself.
 */
data class ClockingPointRestriction(
    @SerializedName("ClockingPointId") val id: String
)
