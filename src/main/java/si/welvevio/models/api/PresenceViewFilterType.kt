/*
 * Name and integer type that Gson reads from the JSON keys Name and Type.
 */
package si.welvevio.models.api

import com.google.gson.annotations.SerializedName

data class PresenceViewFilterType(
    @SerializedName("Name") val name: String,
    @SerializedName("Type") val type: Int
)
