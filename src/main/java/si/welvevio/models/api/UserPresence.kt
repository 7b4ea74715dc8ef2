/*
 * Gson model of one user's current presence, exposing a display name and coarse presence
 * categories derived from the numeric UserStatus. The status getter maps statusValue to a
 * PresenceStatus entry. The three is-flags then test that entry against fixed sets.
 */
package si.welvevio.models.api

import com.google.gson.annotations.SerializedName
import si.welvevio.models.api.PresenceStatus.*

import org.joda.time.DateTime

data class UserPresence(@SerializedName(value = "UserId") val userId: String,
                        @SerializedName("FirstName") val firstName: String,
                        @SerializedName("MiddleName") val middleName: String?,
                        @SerializedName("LastName") val lastName: String,
                        @SerializedName("UserStatus") val statusValue: Int,
                        @SerializedName("EventTimestamp") val eventTimeStamp: DateTime?,
                        @SerializedName("LastClockedEventClockingPointName") val lastClockedEventClockingPoint: String?,
                        @SerializedName("UserPictureUri") val profilePictureUrl: String?,
                        @SerializedName("UserStatusAdditionalInfo") val userStatusAdditionalInfo: String?,
                        @SerializedName("AbsenceDefinitionName") val absenceDefinitionName: String?
) {
    /**
     * Builds "last middle first": with lastName "L", firstName "F" and a null or empty middle name
     * the result is "L F"; with middleName "M" it is "L M F".
     */
    val fullName: String
        get() {
            var middleName = this.middleName
            if (middleName == null || middleName.isEmpty()) {
                middleName = " "
            } else {
                middleName = " " + middleName + " "
            }
            return lastName + middleName + firstName
        }

    /**
     * Linear scan over PresenceStatus entries; an unknown code gives null, which leaves
     * isClockedIn, isAbsent and isClockedOut all false.
     */
    val status: PresenceStatus?
        get() {
            for (status in PresenceStatus.values()) {
                if (status.value == statusValue)
                    return status
            }
            return null
        }


    val isClockedIn: Boolean
        get() {

            return listOf(CLOCKED_IN, WORK_FROM_HOME).contains(status)
        }

    val isAbsent: Boolean
        get() {
            // NOT_CLOCKED_IN_YET and MISSING count as absent here, alongside the actual absence
            // states.
            val absentStatus = listOf(
                    ON_ALL_DAY_ABSENCE,
                    ON_ABSENCE_STARTED,
                    ABSENT,
                    NOT_CLOCKED_IN_YET,
                    MISSING
            )
            return absentStatus.contains(status)
        }


    val isClockedOut: Boolean
        get() {
            return listOf(
                    CLOCKED_OUT,
                    ON_OFFSITE_WORK,
                    ON_BREAK
            ).contains(status)
        }
}
