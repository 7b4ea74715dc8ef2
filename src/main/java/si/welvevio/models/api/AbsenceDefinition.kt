package si.welvevio.models.api

import com.google.gson.annotations.SerializedName

/**
 * Only type 4 makes allowsPartialAbsence true. Code and isActive are nullable, so callers must
 * handle them being absent.
 */
data class AbsenceDefinition(
        /**
         * A unique identifier for this absence definition.
         */
        @SerializedName("Id") override val id: String,
        @SerializedName("Name") override val name: String,
        @SerializedName("Type") val type: Int,
        @SerializedName("IsAvailableForAdminsOnly") val availableForAdminsOnly: Boolean,
        @SerializedName("Code") val code: Int?,
        @SerializedName("IsActive") val isActive: Boolean?
) : BaseDefinition {

    /**
     * True if this absence allows partial values to be given.
     */
    val allowsPartialAbsence: Boolean
        get() = type == 4

}
