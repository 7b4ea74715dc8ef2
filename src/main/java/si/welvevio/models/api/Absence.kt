/*
 * Holds one absence record parsed from JSON by Gson, each field bound to its capitalised key
 * through @SerializedName, and Serializable so it can be passed whole.
 */
package si.welvevio.models.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import org.joda.time.DateTime

/**
 * Status and AbsenceDefinitionType stay raw integers; nothing here maps them to named values.
 */
data class Absence(
        @SerializedName("Status") val status: Int,
        @SerializedName("AbsenceDefinitionType")  val definitionType: Int,
        @SerializedName("IsPartial") val isPartial: Boolean,
        @SerializedName("IsCalculated") val isCalculated: Boolean,
        @SerializedName("AbsenceDefinitionName")val name: String,
        @SerializedName("Timestamp")val timestamp: DateTime,
        @SerializedName("GroupId")val groupId: String
): Serializable
