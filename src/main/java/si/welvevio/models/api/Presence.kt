/*
 * Holds a raw presence status code and optional balance minutes read from JSON.
 */
package si.welvevio.models.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Presence(
    @SerializedName("Status") val statusCode: Int,
    @SerializedName("Balance") val currentBalanceMinutes: Double?,
    @SerializedName("RunningBalance") val currentRunningBalanceMinutes: Double?,
) : Serializable {
    val status: PresenceStatus?
        get() {
            // Each read scans every PresenceStatus constant, and an unmatched code yields null
            // instead of an error.
            for (status in PresenceStatus.values()) {
                if(status.value == statusCode)
                    return status
            }
            return null
        }
}
