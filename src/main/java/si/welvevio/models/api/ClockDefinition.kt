/*
 * Gson fills these from the matching JSON keys, and IsActive and Code are nullable, so either may
 * be missing.
 */
package si.welvevio.models.api

import com.google.gson.annotations.SerializedName

data class ClockDefinition(
    @SerializedName("Id") override val id: String,
    @SerializedName("Name") override val name: String,
    @SerializedName("Type") val type: Int,
    @SerializedName("IsActive") val isActive: Boolean?,
    @SerializedName("Code") val code: Int?
) : BaseDefinition
