@file:JvmName("TimeBasedRemindersSchedulerKt")

package si.welvevio.views.reminders.timeBasedReminders

internal const val TAG = "TimeBasedReminders"
/**
 * Holds the ReminderType constant, not a boolean; pending alarms rely on this key.
 */
internal const val ARG_REMINDER_TYPE = "argIsClockIn"
internal const val ARG_DATE_TIME = "argDateTime"
