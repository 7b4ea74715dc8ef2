package si.welvevio.models.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.text.DecimalFormat
import org.joda.time.DateTime
import org.joda.time.Duration
import si.welvevio.helpers.TextFormatter

/**
 * Gson maps each PascalCase key onto the field named in its SerializedName annotation, and
 * Serializable lets the whole object be written out with Java serialization.
 */
data class Adjustment (
    @SerializedName("Id")
    val id: String,
    @SerializedName("Value")
    val value: Double,
    @SerializedName("AdjustmentDefinitionId")
    val adjustmentId: String,
    @SerializedName("AdjustmentDefinitionName")
    val adjustmentName: String,
    @SerializedName("CalculationResultTypeValueType")
    val calculationResultTypeValueType: Int,
    @SerializedName("Status")
    val statusCode: Int,
    @SerializedName("PartialTimeFrom")
    val partialTimeFrom: DateTime,
    @SerializedName("PartialTimeTo")
    val partialTimeTo: DateTime,
    @SerializedName("IsPartial")
    val isPartial: Boolean
) : Serializable {
    fun getFormattedValueText(): String{
        // Partial adjustments and result type 2 ignore value and show the interval length instead,
        // so 08:00 to 09:30 gives 90 whole minutes.
        return if (isPartial || calculationResultTypeValueType == 2)
            TextFormatter.minutesToHHMM(Duration(partialTimeFrom, partialTimeTo).standardMinutes)
        else if (calculationResultTypeValueType == 0)
            // Type 0 prints at most two decimals, so 3.456 becomes 3.46 and 2.0 becomes 2.
            DecimalFormat("##.##").format(value)
        else if (calculationResultTypeValueType == 1)
            TextFormatter.minutesToHHMM(value)
        else
            value.toString()
    }

    fun getStatus(): ApprovalStatus? {
        // Null when statusCode matches no ApprovalStatus value.
        return ApprovalStatus.values().find { it.value == this.statusCode}
    }
}
