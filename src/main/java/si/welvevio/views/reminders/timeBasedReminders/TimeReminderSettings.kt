/*
 * A serializable data class holding the reminder settings, with defaults of clock in at 8:00,
 * clock out at 16:00, lunch from 11:00 to 11:30, Monday to Friday, and both reminder kinds off.
 * Its generated equality over all fields decides whether the view model's flow emits.
 */
package si.welvevio.views.reminders.timeBasedReminders

import org.joda.time.LocalTime
import java.io.Serializable

data class TimeReminderSettings(
    var clockRemindersEnabled: Boolean = false,
    var clockInTime: LocalTime = LocalTime().withHourOfDay(8).withMinuteOfHour(0),
    var clockOutTime: LocalTime = LocalTime().withHourOfDay(16).withMinuteOfHour(0),
    var lunchBreakRemindersEnabled: Boolean = false,
    var lunchBreakStartTime: LocalTime = LocalTime().withHourOfDay(11).withMinuteOfHour(0),
    var lunchBreakEndTime: LocalTime = LocalTime().withHourOfDay(11).withMinuteOfHour(30),
    var enabledDays: MutableSet<ReminderDay> = mutableSetOf(
        ReminderDay.Monday,
        ReminderDay.Tuesday,
        ReminderDay.Wednesday,
        ReminderDay.Thursday,
        ReminderDay.Friday
    )
) : Serializable {
    /**
     * True if either reminder kind is on. Enabled days are not checked.
     */
    val remindersEnabled: Boolean
        get() {
            return clockRemindersEnabled || lunchBreakRemindersEnabled
        }
}
