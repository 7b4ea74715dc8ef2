/*
 * One absence entry for a user, read from JSON by Gson, where each SerializedName ties a
 * PascalCase key to a Kotlin property. Its four Joda DateTime fields can only be filled if Gson
 * can read that type.
 */
package si.welvevio.models.api

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

/**
 * As a data class, equality, hashCode and copy cover all twenty-two fields. Gson sets the fields
 * without Kotlin's null checks, so a key missing from the JSON can leave a non-null property such
 * as id holding null. The three Any? fields keep whatever generic structure Gson builds from the
 * JSON.
 */
data class Holiday(
    @SerializedName("Id") val id: String,
    @SerializedName("UserId") val userId: String,
    @SerializedName("Timestamp") val timestamp: DateTime,
    @SerializedName("AbsenceDefinitionId") val absenceDefinitionId: String,
    @SerializedName("AbsenceDefinitionName") val absenceDefinitionName: String,
    @SerializedName("InsertedOn") val insertedOn: DateTime,
    @SerializedName("Origin") val origin: Int,
    @SerializedName("OriginDisplayName") val originDisplayName: String,
    @SerializedName("Comment") val comment: String?,
    @SerializedName("IsAuthentic") val isAuthentic: Boolean,
    @SerializedName("IconId") val iconId: String,
    @SerializedName("IsCalculated") val isCalculated: Boolean,
    @SerializedName("Status") val status: Int,
    @SerializedName("ApprovalRequest") val approvalRequest: Any?,
    @SerializedName("PartialTimeFrom") val partialTimeFrom: DateTime?,
    @SerializedName("PartialTimeTo") val partialTimeTo: DateTime?,
    @SerializedName("PartialTimeDuration") val partialTimeDuration: Int,
    @SerializedName("IsPartial") val isPartial: Boolean,
    @SerializedName("OverrideHolidayAbsence") val overrideHolidayAbsence: Boolean,
    @SerializedName("IsModified") val isModified: Boolean,
    @SerializedName("ModifiedByUser") val modifiedByUser: Any?,
    @SerializedName("ModifiedOn") val modifiedOn: Any?
)
