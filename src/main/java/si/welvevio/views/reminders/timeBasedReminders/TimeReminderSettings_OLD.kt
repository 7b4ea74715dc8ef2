/*
 * Holds one time-based reminder setup: an on/off switch, clock-in and clock-out times, and one
 * flag per weekday.
 */
package si.welvevio.views.reminders.timeBasedReminders

import java.io.Serializable

import org.joda.time.LocalTime

data class TimeReminderSettings_OLD(
    var isEnabled: Boolean = false,
    var clockInTime: LocalTime = LocalTime().withHourOfDay(8).withMinuteOfHour(0),
    var clockOutTime: LocalTime = LocalTime().withHourOfDay(16).withMinuteOfHour(0),
    var mondayEnabled: Boolean = true,
    var tuesdayEnabled: Boolean = true,
    var wednesdayEnabled: Boolean = true,
    var thursdayEnabled: Boolean = true,
    var fridayEnabled: Boolean = true,
    var saturdayEnabled: Boolean = false,
    var sundayEnabled: Boolean = false
): Serializable
