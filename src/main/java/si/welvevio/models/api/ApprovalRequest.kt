/*
 * Holds one approval request as Gson builds it from the JSON fields named in @SerializedName, and
 * turns its raw codes and times into display text and colour resources. The Int status and event
 * type codes are matched by value to ApprovalStatus and Type, and a code that matches no entry
 * gives null. The colour, title and period properties build on these lookups and on the
 * partial-time fields. The string properties resolve resources through App.appContext, so that
 * context must be set before they are read. Nothing is cached, so every read recomputes its value.
 */
package si.welvevio.models.api

import androidx.annotation.ColorRes
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import org.joda.time.DateTime
import org.joda.time.Period
import org.joda.time.PeriodType
import org.joda.time.format.DateTimeFormat
import si.welvevio.App
import si.welvevio.R
import si.welvevio.extensions.getTimeString
import si.welvevio.extensions.isSameDay
import si.welvevio.helpers.TextFormatter

data class ApprovalRequest(
        @SerializedName("AdditionalData") val additionalData: ApprovalRequestAdditionalData,
        @SerializedName("EventDefinitionId") val eventDefinitionId: String,
        @SerializedName("EventDefinitionType") private val eventDefinitionType: Int,
        @SerializedName("EventDefinitionName") val eventDefinitionName: String?,

        @SerializedName("IconId") val iconId: String,
        @SerializedName("Id") val id: String,
        @SerializedName("PeriodEnd") val periodEnd: DateTime,
        @SerializedName("PeriodStart") val periodStart: DateTime,

        @SerializedName("Status") private val statusCode: Int,
        @SerializedName("StatusSetByUserId") val statusSetBy: String,
        @SerializedName("StatusSetByUser") val statusSetByFullName: String,

        @SerializedName("FirstName") val firstName: String,
        @SerializedName("LastName") val lastName: String,
        @SerializedName("UserName") val userName: String,
        @SerializedName("UserId") val userId: String,

        @SerializedName("ModifiedOn") val modifiedOn: DateTime?,

        @SerializedName("IsPartial") var isPartial: Boolean? = null,
        @SerializedName("PartialTimeFrom") var partialTimeFrom: DateTime? = null,
        @SerializedName("PartialTimeTo") var partialTimeTo: DateTime? = null
) : Serializable {

    /**
     * Linear search over the ApprovalStatus entries; an unknown code yields null, which isApproved
     * counts as not approved.
     */
    val status
        get() = ApprovalStatus.values().firstOrNull {
            it.value == statusCode
        }

    /**
     * Approved, PreApproved and DoesNotRequireApproval count as approved; Pending, Rejected and a
     * null status do not.
     */
    val isApproved
        get() = listOf(
                ApprovalStatus.Approved,
                ApprovalStatus.PreApproved,
                ApprovalStatus.DoesNotRequireApproval
        ).contains(this.status)


    /**
     * These numbers are the codes carried in EventDefinitionType; getType returns null for any
     * other code.
     */
    enum class Type(val value: Int) {
        Clocking(1),
        Absence(2),
        Adjustment(3),
    }

    fun getType(): Type? {
        return Type.values().firstOrNull {
            it.value == eventDefinitionType
        }
    }


    val userFullName
        get() = "$firstName $lastName"


    /**
     * Counts whole minutes between the partial times, so 09:00 to 10:30 gives 90. It returns 0
     * when either end is missing, and a negative count when the end is before the start.
     */
    fun getPartialTimeDurationMinutes(): Int {
        val start = partialTimeFrom
        val end = partialTimeTo
        return if (start != null && end != null)
            Period(start, end, PeriodType.minutes()).minutes
        else
            0
    }


    /**
     * When the status code is unknown, this returns -1, which is not a resource id; darkColorRes
     * behaves the same way.
     */
    val lightColorRes
        get() = when (this.status) {
            ApprovalStatus.PreApproved, ApprovalStatus.Approved, ApprovalStatus.DoesNotRequireApproval ->
                R.color.approval_status_background_approved
            ApprovalStatus.Pending ->
                R.color.approval_status_background_pending
            ApprovalStatus.Rejected ->
                R.color.approval_status_background_rejected
            else -> -1
        }



    val darkColorRes
        get() = when (this.status) {
            ApprovalStatus.PreApproved, ApprovalStatus.Approved, ApprovalStatus.DoesNotRequireApproval ->
                R.color.approval_status_text_approved
            ApprovalStatus.Pending ->
                R.color.approval_status_text_pending
            ApprovalStatus.Rejected ->
                R.color.approval_status_text_rejected
            else -> -1
        }



    /**
     * When both ends fall on the same day according to isSameDay, only one date is printed;
     * otherwise it prints start - end. The formatter is rebuilt on each read, and month names
     * follow the formatter's default locale.
     */
    val periodText: String
        get() {
            val fmt = DateTimeFormat.forPattern("dd MMM yyyy")
            val text: String

            if (periodStart.isSameDay(periodEnd)) {
                text = fmt.print(periodStart)
            } else {
                text = fmt.print(periodStart) + " - " + fmt.print(periodEnd)
            }
            return text
        }


    // The row of the personal requests list: title, period and the status label with its colours
    val name: String
        get() = prettyTitle

    val period: String
        get() = periodText

    /**
     * Returns an empty string rather than null when the status is unknown.
     */
    val statusText: String
        get() = status?.let { App.appContext.getString(it.getTitle()) } ?: ""

    @get:ColorRes
    val statusTextColor: Int
        get() = darkColorRes

    @get:ColorRes
    val statusBackgroundColor: Int
        get() = lightColorRes


    /**
     * The pretty value is added in parentheses only for Adjustment requests. The time span and its
     * duration are added only when isPartial is true, and then a missing partial time throws at
     * the !!. A null eventDefinitionName prints as the text null.
     */
    val prettyTitle: String
        get() {
            val prettyAdditionalData = if (!additionalData.prettyValue.isNullOrEmpty()
                && eventDefinitionType == Type.Adjustment.value)
                " (${additionalData.prettyValue})"
            else ""

            val prettyPartialData = if ( isPartial != true)
                ""
            else
                " ${getTimeString(partialTimeFrom!!)} - ${getTimeString(partialTimeTo!!)} " +
                "(${TextFormatter.minutesToHHMM(getPartialTimeDurationMinutes())})"

            return "$eventDefinitionName${prettyPartialData}${prettyAdditionalData}"
        }


    val titleWithTimeValuePeriod: String
        get() {
            return when {
                // A start time with no end is shown as a single time. This case is checked before
                // isPartial.
                this.partialTimeFrom != null && this.partialTimeTo == null ->
                    eventDefinitionName + ", " + App.appContext.getString(R.string.time_at) + " " + getTimeString(this.partialTimeFrom!!)

                else -> {
                    // Unlike in prettyTitle, the value is added for any event type, and blank
                    // values are skipped as well as empty ones.
                    val timeValue = if (!additionalData.prettyValue.isNullOrBlank())
                        ", " + App.appContext.getString(R.string.absence_list_value) + "= " +
                                additionalData.prettyValue!!
                    else
                        ""

                    val time = if (isPartial != true)
                        ""
                    else
                        ", " + getTimeString(this.partialTimeFrom!!) + " - " +
                                getTimeString(this.partialTimeTo!!) + " (" +
                                TextFormatter.minutesToHHMM(this.getPartialTimeDurationMinutes()) + ")"

                    // If eventDefinitionName is null, the concatenation makes the text begin with
                    // null.
                    eventDefinitionName + timeValue + time
                }
            }
        }
}
