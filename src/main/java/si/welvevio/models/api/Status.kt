/*
 * Holds one person's presence record as parsed by Gson and derives display values from it. The raw
 * userStatus code is resolved to a PresenceStatus, and that status selects the localized status
 * text. The event timestamp is shown as a clock time only when it falls today or yesterday. Both
 * text getters read string resources through App.appContext each time they are accessed.
 */
package si.welvevio.models.api

import com.google.gson.annotations.SerializedName

import java.util.Locale

import org.joda.time.DateTime

import si.welvevio.App
import si.welvevio.R
import si.welvevio.extensions.getTimeString
import si.welvevio.extensions.isSameDay

data class Status(
    @SerializedName("UserId") val userId: String,
    @SerializedName("FirstName") val firstName: String,
    @SerializedName("MiddleName") val middleName: String,
    @SerializedName("LastName") val lastName: String,
    @SerializedName("UserStatus") val userStatus: Int,
    @SerializedName("EventTimestamp") val eventTimestamp: DateTime?,
    @SerializedName("LastClockedEventClockingPointName") val lastClockedEventClockingPointName: String?,
    @SerializedName("ClockingDefinitionName") val clockingDefinitionName: String?,
    @SerializedName("ClockingDefinitionId") val clockingDefinitionId: String?,
    @SerializedName("IsCalculationValid") val isCalculationValid: Boolean,
    @SerializedName("UserPictureUri") val userPictureUri: Any?,
    @SerializedName("AbsenceDefinitionName") val absenceDefinitionName: String?,
    @SerializedName("AbsenceDefinitionId") val absenceDefinitionId: String?,
    @SerializedName("UserStatusAdditionalInfo") val userStatusAdditionalInfo: String?
) {
    /**
     * Linear search over all constants by code. A code with no matching constant, such as 11,
     * yields null, and statusTextLocalized then falls back to the general text built from
     * clockingDefinitionName.
     */
    val status: PresenceStatus?
        get() {
            PresenceStatus.values().forEach {
                if (it.value == userStatus) return it
            }
            return null
        }

    // Time only for today, time plus "yesterday" for yesterday, otherwise null
    val lastEventTimeStampTextLocalized: String?
        get() {
            // Now is read once, so both day checks compare against the same instant.
            val now = DateTime.now()
            // A null eventTimestamp makes both flags false, so the result is null and neither time
            // below is read from null.
            val today = eventTimestamp?.isSameDay(now) ?: false
            val yesterday = eventTimestamp?.isSameDay(now.minusDays(1)) ?: false
            return when {
                today -> eventTimestamp.getTimeString()
                // The yesterday word is lowercased with Locale.ROOT, so the device locale's case
                // rules do not apply. For example, a timestamp of 08:15 yesterday becomes the time
                // string, a space, then the lowercased resource text.
                yesterday -> eventTimestamp.getTimeString() + " " + App.appContext.getString(R.string.clocking_timestamp_yesterday).lowercase(Locale.ROOT)
                else -> null
            }
        }

    /**
     * Several statuses share a label: MISSING, ABSENT and CLOCKED_OUT_AND_MISSING all show the
     * clocked-out text, and ON_ABSENCE_STARTED shows the offsite text.
     */
    val statusTextLocalized: String
        get() = when (status) {
            PresenceStatus.CLOCKED_IN -> App.appContext.getString(R.string.clocking_status_clocked_in)
            PresenceStatus.CLOCKED_OUT -> App.appContext.getString(R.string.clocking_status_clocked_out)
            PresenceStatus.NOT_CLOCKED_IN_YET -> App.appContext.getString(R.string.clocking_status_not_clocked_yet)
            // The extra info is appended in parentheses only when it is non-null, for example the
            // offsite text followed by " (Client visit)".
            PresenceStatus.ON_OFFSITE_WORK -> App.appContext.getString(R.string.clocking_status_offsite) + if (userStatusAdditionalInfo != null) " ($userStatusAdditionalInfo)" else ""
            PresenceStatus.ON_BREAK -> App.appContext.getString(R.string.clocking_status_lunch_break)
            // The absence definition name is passed as the format argument for this resource.
            PresenceStatus.ON_ALL_DAY_ABSENCE -> String.format(App.appContext.getString(R.string.clocking_status_all_day_absence), absenceDefinitionName)
            PresenceStatus.ON_ABSENCE_STARTED -> App.appContext.getString(R.string.clocking_status_offsite)
            PresenceStatus.MISSING -> App.appContext.getString(R.string.clocking_status_clocked_out)
            PresenceStatus.ABSENT -> App.appContext.getString(R.string.clocking_status_clocked_out)
            PresenceStatus.WORK_FROM_HOME -> App.appContext.getString(R.string.clocking_status_work_from_home) + if (userStatusAdditionalInfo != null) " ($userStatusAdditionalInfo)" else ""
            PresenceStatus.CLOCKED_OUT_AND_MISSING -> App.appContext.getString(R.string.clocking_status_clocked_out)
            else -> String.format(App.appContext.getString(R.string.clocking_status_general), clockingDefinitionName)
        }
}
