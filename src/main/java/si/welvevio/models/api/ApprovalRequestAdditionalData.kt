/*
 * Holds the optional extra fields of an approval request, which Gson fills from capitalized JSON
 * keys. It derives a display string and a Joda timestamp from the time and integer values.
 */
package si.welvevio.models.api

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import org.joda.time.DateTime

data class ApprovalRequestAdditionalData(
        @SerializedName("AppliersComment") val appliersComment: String?,
        @SerializedName("ApproversComment") val approversComment: String?,
        @SerializedName("IntegerValue") val integerValue: String?,
        @SerializedName("TimeValue") val timeValue: String?
) : Serializable {

    val prettyValue: String? get() {

        if (timeValue != null && timeValue.isNotEmpty() && timeValue != "+0:00")
            return timeValue

        // A usable time value wins over the integer. An integer "2.5" gives "+2.5", while "0",
        // "-1" or non-numeric text gives null.
        if (integerValue != null && integerValue.isNotEmpty() && (integerValue?.toDoubleOrNull() ?: 0.0) > 0.0)
            return "+" + integerValue

        return null
    }

    fun getTimestamp(): DateTime? {
        if (timeValue != null)
            return DateTime(timeValue)
        return null
    }
}
