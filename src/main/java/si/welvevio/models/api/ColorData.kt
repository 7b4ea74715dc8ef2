/*
 * Gson model of a color sent as R, G, B and A parts.
 */
package si.welvevio.models.api

import android.graphics.Color

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ColorData(@SerializedName("R")val red : Int,
                     @SerializedName("G")val green : Int,
                     @SerializedName("B")val blue : Int,
                     @SerializedName("A")val alpha : Int) : Serializable{

    /**
     * Color.rgb ignores alpha, so the result is always opaque.
     */
    val color: Int
        get() = Color.rgb(red, green, blue)
}
