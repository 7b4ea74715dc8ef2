/*
 * Reads the screen width in pixels from the activity window's default display metrics.
 */
package si.welvevio.extensions

import android.app.Activity
import android.util.DisplayMetrics

val Activity.width: Int
    get() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }
