/*
 * Stores the location-reminder flag in a SharedPreferences file named after the logged-in user's
 * id, so each user keeps a separate setting.
 */
package si.welvevio.views.reminders.locationReminders

import android.content.Context
import si.welvevio.helpers.LoginManager

object LocationRemindersManager {

    fun geoNotificationsEnabled(context: Context): Boolean {
        // With no logged-in user, this returns false and the setter writes nothing.
        val sharedPrefs = context.getSharedPreferences(LoginManager.currentUser?.id ?: return false, Context.MODE_PRIVATE)
        return sharedPrefs.getBoolean("geoNotificationsEnabled", false)
    }

    fun setGeoNotificationsEnabled(context: Context, isEnabled: Boolean) {
        val sharedPrefs = context.getSharedPreferences(LoginManager.currentUser?.id ?: return, Context.MODE_PRIVATE)
        sharedPrefs.edit().putBoolean("geoNotificationsEnabled", isEnabled).apply()
    }
}
