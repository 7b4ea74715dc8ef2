/*
 * Carries one clocking button's definition id, title, icon, enabled flag and colour as read by
 * Gson from the JSON keys named in the annotations.
 */
package si.welvevio.models.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ClockButtonData(
    @SerializedName("ClockingDefinitionId") val eventDefinitionId: String,
    @SerializedName("ClockingDefinitionName") val title: String,
    @SerializedName("IconId") val iconId: String,
    @SerializedName("IsEnabled") val enabled: Boolean,
    @SerializedName("Color") val colorData: ColorData,
) : Serializable
