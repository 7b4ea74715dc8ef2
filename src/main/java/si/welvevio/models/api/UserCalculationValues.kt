/*
 * Gson model of one user's calculation results for a date kept as a raw string, with a validity
 * flag; the result list is nullable.
 */
package si.welvevio.models.api

import com.google.gson.annotations.SerializedName

data class UserCalculationValues(@SerializedName(value = "UserId") val userId: String,
                                 @SerializedName("Date") val date: String,
                                 @SerializedName("IsCalculationValid") val isCalculationValid: Boolean,
                                 @SerializedName("CalculationResultValues") val calculationResultValues: List<CalculationResult>?)
