/*
 * Defines the four weekly reminder kinds. Each kind carries the integer stored in alarm intents
 * and the string resource used as its notification title.
 */
package si.welvevio.views.reminders.timeBasedReminders

import android.content.Intent
import androidx.annotation.StringRes
import java.io.Serializable
import si.welvevio.R

enum class ReminderType(val constant: Int, @StringRes val notificationTitleRes: Int) : Serializable {
    ClockIn(0, R.string.geofence_notification_title_enter),
    ClockOut(1, R.string.geofence_notification_title_exit),
    LunchBreakStart(2, R.string.reminder_notification_title_lunch_break_start),
    LunchBreakEnd(3, R.string.reminder_notification_title_lunch_break_end);

    companion object {
        fun fromIntent(intent: Intent): ReminderType? {
            // A missing extra reads as -1, which matches no constant, so the lookup returns null
            // and callers stop early.
            val reminderTypeConstant = intent.getIntExtra(ARG_REMINDER_TYPE, -1)

            return values().firstOrNull { it.constant == reminderTypeConstant }
        }
    }
}
