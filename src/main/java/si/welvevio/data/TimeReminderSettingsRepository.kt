/*
 * Stores one TimeReminderSettings per user as JSON, in a preferences file named by the user id,
 * and returns null when nothing readable is stored.
 */
package si.welvevio.data

import android.content.Context
import androidx.core.content.edit
import si.welvevio.helpers.gson
import si.welvevio.views.reminders.timeBasedReminders.TimeReminderSettings

class TimeReminderSettingsRepository(context: Context, userId: String) {
    private val sharedPrefs = context.getSharedPreferences(userId, Context.MODE_PRIVATE)

    fun getTimeReminderSettings(): TimeReminderSettings? {
        val json = sharedPrefs.getString("spReminderSettings_v2", null)
        return try {
            gson.fromJson(json, TimeReminderSettings::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A null value is written as the JSON text null, which reads back as null.
     */
    fun setTimeReminderSettings(value: TimeReminderSettings?) {
        sharedPrefs.edit {
            putString("spReminderSettings_v2", gson.toJson(value))
        }
    }
}
