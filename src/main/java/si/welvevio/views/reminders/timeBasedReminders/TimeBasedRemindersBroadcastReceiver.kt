/*
 * Handles each fired reminder alarm. It decodes the reminder kind from the intent and compares it
 * with the user's current presence status. It posts a notification only when the reminder still
 * fits that status and the app is not open. It then asks the scheduler to set the same alarm one
 * week later. Intents without a known kind end here and are never rescheduled.
 */
package si.welvevio.views.reminders.timeBasedReminders

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import si.welvevio.App
import si.welvevio.R
import si.welvevio.data.ClockStatusRepository
import si.welvevio.helpers.Notifications
import si.welvevio.models.api.PresenceStatus

class TimeBasedRemindersBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        context ?: return
        intent ?: return
        val reminderType = ReminderType.fromIntent(intent) ?: return

        val clockedInPresenceStatuses = listOf(
            PresenceStatus.CLOCKED_IN,
            PresenceStatus.ON_OFFSITE_WORK,
            PresenceStatus.WORK_FROM_HOME,
        )
        val clockedOutPresenceStatuses = listOf(
            PresenceStatus.ON_BREAK,
            PresenceStatus.CLOCKED_OUT,
            PresenceStatus.CLOCKED_OUT_AND_MISSING,
        )
        val noRemindersPresenceStatuses = listOf(
            PresenceStatus.ABSENT,
            PresenceStatus.ON_ALL_DAY_ABSENCE
        )

        // A null clock status falls in none of the lists, so it counts as not clocked in: ClockIn
        // reminders still show, while the other three kinds do not.
        val currentStatus = ClockStatusRepository().clockStatus?.status

        // While absent, the alarm is still rescheduled so reminders resume the following week.
        if (currentStatus in noRemindersPresenceStatuses) {
            // Don't show any notifications when user is out of office, but remind again next week.
            TimeBasedRemindersScheduler().rescheduleAlarm(intent)
            return
        }

        // Example: a LunchBreakEnd alarm with status ON_BREAK shows a notification, while the same
        // alarm with status CLOCKED_IN does not.
        val shouldShowNotification = when (reminderType) {
            ReminderType.ClockIn -> currentStatus !in clockedInPresenceStatuses
            ReminderType.ClockOut, ReminderType.LunchBreakStart -> currentStatus in clockedInPresenceStatuses
            ReminderType.LunchBreakEnd -> currentStatus in clockedOutPresenceStatuses
        }

        if (shouldShowNotification && !App.isAppOpened()) {
            val title = context.getString(reminderType.notificationTitleRes)
            val text = context.getString(R.string.geofence_notification_body).format(context.getString(R.string.app_name))
            Notifications.notify(context, title, text, 1100111)
        }

        // This runs whether or not a notification was shown, so every valid alarm keeps recurring
        // weekly.
        TimeBasedRemindersScheduler().rescheduleAlarm(intent)
    }
}
