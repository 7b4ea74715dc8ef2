/*
 * Holds one Gson-mapped page of presence results: counts of present, absent and missing users, the
 * per-user entries, and when the calculation ran and whether it is valid.
 */
package si.welvevio.models.api

import com.google.gson.annotations.SerializedName

/**
 * The calculation timestamp stays as the raw JSON string and is never parsed here.
 */
data class UsersPresencePage(
        @SerializedName("AbsentUserCount") val absentUserCount: Int,
        @SerializedName("CalculatedPresenceTimeStamp") val calculatedPresenceTimeStamp: String,
        @SerializedName("IsCalculationValid") val isCalculationValid: Boolean,
        @SerializedName("MissingUserCount") val missingUserCount: Int,
        @SerializedName("PresentUserCount") val presentUserCount: Int,
        @SerializedName("UserPresences") val userPresences: List<UserPresence>,
        @SerializedName("UsersCount") val usersCount: Int
)
