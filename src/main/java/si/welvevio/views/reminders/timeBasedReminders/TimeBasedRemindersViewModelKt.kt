@file:JvmName("TimeBasedRemindersViewModelKt")

package si.welvevio.views.reminders.timeBasedReminders

/**
 * Changing this value stops lookups under it from finding settings stored under the old key.
 */
const val SP_REMINDER_SETTINGS = "spReminderSettings_v2"
