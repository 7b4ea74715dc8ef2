/*
 * Lists the seven weekdays in ISO order, Monday first, each tied to Joda-Time's day-of-week number
 * (MONDAY = 1 to SUNDAY = 7), so the constant always equals the ordinal plus one.
 */
package si.welvevio.views.reminders.timeBasedReminders

import org.joda.time.DateTimeConstants

/**
 * Days a time-based reminder can be enabled for; dateTimeConstant is Joda's day-of-week number.
 */
enum class ReminderDay(val dateTimeConstant: Int) {
    Monday(DateTimeConstants.MONDAY),
    Tuesday(DateTimeConstants.TUESDAY),
    Wednesday(DateTimeConstants.WEDNESDAY),
    Thursday(DateTimeConstants.THURSDAY),
    Friday(DateTimeConstants.FRIDAY),
    Saturday(DateTimeConstants.SATURDAY),
    Sunday(DateTimeConstants.SUNDAY)
}
