/*
 * Holds one recorded clocking event as Gson parses it, and the timestamp is read from either
 * "TimeStamp" or "Timestamp", whichever spelling the JSON uses.
 */
package si.welvevio.models.api

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

data class ClockEvent(
    @SerializedName("Id") val id: String,
    @SerializedName(value = "TimeStamp", alternate = ["Timestamp"]) val timeStamp: DateTime,
    @SerializedName("UserId") val userId: String,
    @SerializedName("OriginalClockingDefinitionId") val definitionId: String,
    @SerializedName("OriginalClockingDefinitionName") val name: String,
    @SerializedName("Comment") val comment: String,
)
