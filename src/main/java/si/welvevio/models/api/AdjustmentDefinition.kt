/*
 * Holds one adjustment definition as the API sends it, with id and name filling BaseDefinition and
 * two flags derived from integer codes.
 */
package si.welvevio.models.api

import com.google.gson.annotations.SerializedName

data class AdjustmentDefinition(
    @SerializedName("Id")
    override val id: String,
    @SerializedName("Name")
    override val name: String,
    @SerializedName("Type")
    val type: Int,
    @SerializedName("IsAvailableForAdminsOnly")
    val availableForAdminsOnly: Boolean,
    @SerializedName("CalculationResultTypeValueType")
    val calculationResultTypeValueType: Int,
    @SerializedName("Code")
    val code: Int,
    @SerializedName("IsActive")
    val isActive: Boolean?
): BaseDefinition {
    /**
     * Only code 12 marks a paid time interval, and result type 1 means the input is in minutes.
     */
    val isPaidTimeInterval: Boolean
        get() = code == 12
    val isInputTypeMinutes: Boolean
        get() = calculationResultTypeValueType == 1
}
