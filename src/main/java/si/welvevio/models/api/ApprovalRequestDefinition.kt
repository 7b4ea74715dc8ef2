/*
 * Describes a kind of approval request, with flags telling which parameters an application of this
 * kind must supply.
 */
package si.welvevio.models.api

import com.google.gson.annotations.SerializedName

data class ApprovalRequestDefinition(
        @SerializedName("Id") val id: String,
        @SerializedName("Name") val name: String,
        @SerializedName("RequestType") val requestType: Int,
        @SerializedName("StartTimeParameterRequired") val startTimeParameterRequired: Boolean,
        @SerializedName("EndTimeParameterRequired") val endTimeParameterRequired: Boolean,
        @SerializedName("NumericValueRequired") val numericValueRequired: Boolean,
        @SerializedName("TimeValueRequired") val timeValueRequired: Boolean
) {

    /**
     * True only when both start and end times are required. Either flag on its own gives false.
     */
    val isPartial: Boolean get() {
        return startTimeParameterRequired && endTimeParameterRequired
    }
}
