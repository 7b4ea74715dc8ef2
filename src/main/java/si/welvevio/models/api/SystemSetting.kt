/*
 * Setting value stored as text and parsed on each read. Only an exact "true" or "false" gives a
 * Boolean, and any unparsable value gives null.
 */
package si.welvevio.models.api

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SystemSetting(
    @SerializedName("Type") val type: Int,
    @SerializedName("Value") val value: String
) : Serializable {

    val valueAsBool: Boolean? get() = value.toBooleanStrictOrNull()

    val valueAsInt: Int? get() = value.toIntOrNull()
}
