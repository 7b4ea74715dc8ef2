package si.welvevio.models.api

import com.google.gson.annotations.SerializedName

/**
 * Tags construct
 */
open class Tag(
        @SerializedName("Id")
        var id: String = "",
        @SerializedName("Name")
        var name: String = "",
        @SerializedName("Color")
        var color: Int = -1
)
