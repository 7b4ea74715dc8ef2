/*
 * Holds a user's time calculations over a date range as serializable data classes whose fields
 * Gson fills from the annotated JSON keys. Each DailyCalculation carries one day's absences,
 * clockings, summary totals, time policy and segments. Helpers gather clockings from all days,
 * find a day's absences by calendar day, map numeric status codes to ApprovalStatus, and pick a
 * time policy colour from an app resource array through App.appContext.
 */
package si.welvevio.models.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import org.joda.time.DateTime
import si.welvevio.App
import si.welvevio.R
import si.welvevio.extensions.isSameDay

data class UserCalculations(
        @SerializedName("DailyCalculations")
        val dailyCalculations: List<DailyCalculation>,
        @SerializedName("DateFrom")
        val dateFrom: DateTime,
        @SerializedName("DateTo")
        val dateTo: DateTime
) : Serializable {

    /**
     * Builds a new list on every access by appending each day's clockings in the order of
     * dailyCalculations. Duplicates are kept, and days without clockings add nothing.
     */
    val allClockings: List<DailyCalculation.Clocking>
        get() {
            return mutableListOf<DailyCalculation.Clocking>().apply {
                dailyCalculations.forEach {
                    addAll(it.clockings)
                }
            }
        }

    /**
     * Returns null both for a null date and when no day matches, but an empty list for a matching
     * day without absences. Days with a null dateTime are skipped, and if several days match, only
     * the first is used.
     */
    fun absencesOnDay(date: DateTime?): List<DailyCalculation.Absence>? {
        if (date == null) {
            return null
        }
        val dailyCalculation = dailyCalculations.firstOrNull {
            it.dateTime != null && it.dateTime.isSameDay(date)
        }
        return dailyCalculation?.absences
    }

    /**
     * The clockings list and both segment lists are var, so they can be replaced after the object
     * is built.
     */
    data class DailyCalculation(
            @SerializedName("Absences")
            val absences: MutableList<Absence> = mutableListOf(),
            @SerializedName("CalculationResultSummary")
            val calculationResultSummary: CalculationResultSummary,
            @SerializedName("Clockings")
            var clockings: List<Clocking> = mutableListOf(),
            @SerializedName("Date")
            val dateTime: DateTime? = null,
            @SerializedName("TimePolicy")
            val timePolicy: TimePolicy?,
            @SerializedName("Exceptions")
            val exceptions: List<CalculationResult>?,
            @SerializedName("Accruals")
            val accruals: List<CalculationResult>?,
            @SerializedName("Adjustments")
            val adjustments: MutableList<Adjustment> = mutableListOf(),
            @SerializedName("ShiftStartMarkers")
            val shiftStartMarkers: List<DateTime>?,
            @SerializedName("CalculationResultSegments")
            var calculationResultSegments: List<Segment>?,
            @SerializedName("PlannedPresenceSegments")
            var plannedPresenceSegments: List<Segment>?,
            @SerializedName("IsCalculationValid")
            val isCalculationValid: Boolean,
    ) : Serializable {
        data class Absence(
                @SerializedName("Id")
                val id: String,
                @SerializedName("AbsenceDefinitionId")
                val absenceId: String,
                @SerializedName("AbsenceDefinitionName")
                val name: String,
                @SerializedName("Status")
                val statusCode: Int,
                @SerializedName("IsPartial")
                var isPartialAbsence: Boolean? = null,
                @SerializedName("PartialTimeFrom")
                var partialTimeFrom: DateTime? = null,
                @SerializedName("PartialTimeTo")
                var partialTimeTo: DateTime? = null,
                @SerializedName("ApprovalRequest")
                var approvalRequest: ApprovalRequest? = null
        ) : Serializable {

            /**
             * Searches ApprovalStatus for the entry whose value equals statusCode. A code with no
             * matching entry gives null.
             */
            val status: ApprovalStatus?
                get() {
                    return ApprovalStatus.values().firstOrNull {
                        it.value == statusCode
                    }
                }

            /**
             * Three statuses count as approved. Any other status, or a null status from an unknown
             * code, gives false.
             */
            val isApproved: Boolean
                get() = status == ApprovalStatus.Approved ||
                        status == ApprovalStatus.DoesNotRequireApproval ||
                        status == ApprovalStatus.PreApproved
        }

        data class CalculationResultSummary(
                @SerializedName("DailyBalanceValue")
                var dailyBalanceValue: Int?,
                @SerializedName("MissingPresenceValue")
                val missingPresenceValue: Int,
                @SerializedName("PaidAbsenceValue")
                val paidAbsenceValue: Int,
                @SerializedName("PaidPresenceValue")
                val paidPresenceValue: Int,
                @SerializedName("RunningBalanceValue")
                var runningBalanceValue: Int?,
                @SerializedName("UnpaidPresenceValue")
                val unpaidPresenceValue: Int
        ) : Serializable {

            /**
             * Declared in the class body rather than the constructor, so the data class's equals,
             * hashCode, toString and copy ignore it, and a copy starts with presence set to null.
             */
            var presence: Presence? = null

        }

        data class Clocking(
                @SerializedName("Id")
                val id: String,
                @SerializedName("ClockingDefinitionId")
                val clockingDefinitionId: String,
                @SerializedName("ClockingDefinitionName")
                val name: String,
                @SerializedName("Status")
                val statusCode: Int,
                @SerializedName("Timestamp")
                val timeStamp: DateTime
        ) : Serializable {
            /**
             * Same lookup as Absence.status: the entry whose value matches statusCode, or null
             * when none matches.
             */
            val status: ApprovalStatus?
                get() {
                    return ApprovalStatus.values().firstOrNull {
                        it.value == statusCode
                    }
                }
        }

        data class TimePolicy(
                @SerializedName("Name")
                val name: String?,
                @SerializedName("Description")
                val description: String?,
                @SerializedName("Color")
                val colorIndex: Int = 0
        ) : Serializable {
            /**
             * For example, name "Standard" with description "Office" gives "Standard (Office)",
             * and a null or empty description gives just "Standard". A null name gives null even
             * when a description is present.
             */
            val nameAndDescription: String?
                get() {
                    if (name == null) {
                        return null
                    }
                    val descriptionWithBrackets = if (description?.isNotEmpty() == true) " ($description)" else ""
                    return "$name$descriptionWithBrackets"
                }

            /**
             * Reads the colour array from application resources on every call, so App.appContext
             * must be set before this is used.
             */
            val colorRes: Int?
                get() {
                    val colors = App.appContext.resources.getIntArray(R.array.colors_time_policy)
                    // A colorIndex at or past the end of the array falls back to index 2. For
                    // example, with 5 colours, colorIndex 7 picks the third colour. getOrNull then
                    // returns null if the chosen index still lies outside the array, such as a
                    // negative colorIndex.
                    val index = if (colorIndex >= colors.size) {
                        2
                    } else {
                        colorIndex
                    }
                    return colors.getOrNull(index)
                }
        }

        data class Segment(
                @SerializedName("CategoryDefinitionName")
                val categoryDefinitionName: String?,
                @SerializedName("StartTime")
                val startTime: DateTime?,
                @SerializedName("EndTime")
                val endTime: DateTime?,
                @SerializedName("Type")
                val typeValue: Int,
                @SerializedName("Value")
                val value: Double,
                @SerializedName("Color")
                val color: String?
        ) : Serializable {
            /**
             * Gives the length in milliseconds, with a missing time counted as 0. For example,
             * 08:00 to 16:00 gives 28,800,000. If both times are missing, the result is 0.
             */
            val duration: Long
                get() = (endTime?.millis ?: 0) - (startTime?.millis ?: 0)
        }
    }
}
