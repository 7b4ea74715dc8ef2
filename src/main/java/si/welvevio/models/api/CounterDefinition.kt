/*
 * Gson model pairing a calculation result type id with a visibility code; either may be null.
 */
package si.welvevio.models.api

import com.google.gson.annotations.SerializedName

data class CounterDefinition(@SerializedName("CalculationResultTypeId")val calculationResultTypeId : String?,
                             @SerializedName("Visibility")val visibility : Int?)
