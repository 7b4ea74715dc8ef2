/*
 * Holds one calculated result, whose value arrives as a string with an integer type code. The
 * value is formatted for display according to that type.
 */
package si.welvevio.models.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable

import org.joda.time.DateTime

import si.welvevio.extensions.getTimeString
import si.welvevio.helpers.TextFormatter

data class CalculationResult(
        @SerializedName("Id") val id: String,
        @SerializedName("Name") val name: String,
        @SerializedName("Value") val value: String,
        @SerializedName("ValueType") val valueType: Int,
        @SerializedName("CalculationResultTypeCode") val calculationResultTypeCode: Int
) : Serializable {

    enum class ResultValueType {
        Number,
        Minutes,
        Interval,
        StartTime;

        companion object {

            /**
             * Codes outside 0 to 3 give null, which formattedValueText treats like Number and
             * shows as it stands.
             */
            fun create(value: Int?): ResultValueType? {
                return when (value) {
                    0 -> Number
                    1 -> Minutes
                    2 -> Interval
                    3 -> StartTime
                    else -> null
                }
            }
        }
    }

    fun getResultValueType(): ResultValueType? {
        return ResultValueType.create(valueType);
    }

    val formattedValueText: String
        get() = when (getResultValueType()) {
            CalculationResult.ResultValueType.Minutes -> TextFormatter.minutesToHHMM(value.toDouble())
            // StartTime holds epoch seconds, which Joda needs in milliseconds. For example, "3600"
            // becomes 3,600,000 ms. Interval and Number values fall through and are shown
            // unchanged.
            CalculationResult.ResultValueType.StartTime -> DateTime(value.toLong() * 1000).getTimeString()
            else -> value
        }
}
