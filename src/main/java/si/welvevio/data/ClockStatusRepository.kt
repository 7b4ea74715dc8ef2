/*
 * Stores the current clock status as JSON in the "login" shared preferences. Reading gives null
 * when nothing is stored or the JSON fails to parse.
 */
package si.welvevio.data

import android.content.Context
import si.welvevio.App
import si.welvevio.helpers.gson
import si.welvevio.models.api.Status

class ClockStatusRepository(context: Context = App.appContext){

    private val sharedPrefs =
        context.getSharedPreferences("login", Context.MODE_PRIVATE)

    var clockStatus: Status?
        get() {
            val clockStatusJson = sharedPrefs.getString("presenceStatus", null) ?: return null

            return try {
                gson.fromJson(clockStatusJson, Status::class.java)
            } catch (e: Exception) {
                null
            }
        }
        set(value) {
            // Setting null stores the JSON text "null", which reads back as null.
            sharedPrefs.edit().putString("presenceStatus", gson.toJson(value)).apply()
        }
}
