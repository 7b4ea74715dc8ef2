/*
 * Schedules weekly clock-in, clock-out and lunch-break reminders as exact AlarmManager alarms,
 * each delivered as a broadcast to TimeBasedRemindersBroadcastReceiver. updateScheduledReminders
 * first cancels every possible alarm, then sets one alarm per enabled day and enabled reminder
 * kind at its next future occurrence. Each alarm carries its kind and its own fire time as JSON,
 * which rescheduleAlarm reads back when the alarm fires to set the next one a week later. Alarms
 * are identified by a request code built from weekday and kind, so scheduling and cancelling must
 * derive the same code.
 */
package si.welvevio.views.reminders.timeBasedReminders

import android.annotation.TargetApi
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import org.joda.time.DateTime
import org.joda.time.LocalTime
import si.welvevio.App
import si.welvevio.extensions.getDateTimeString
import si.welvevio.helpers.getGson

internal const val TAG = "TimeBasedReminders"
/**
 * Extra keys read by ReminderType.fromIntent and rescheduleAlarm; alarms already set keep the keys
 * they were created with.
 */
internal const val ARG_REMINDER_TYPE = "argIsClockIn"
internal const val ARG_DATE_TIME = "argDateTime"

class TimeBasedRemindersScheduler {
    private val alarmManager = App.appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    fun updateScheduledReminders(settings: TimeReminderSettings) {
        // Cancelling first removes alarms for days or kinds that are now disabled, since the loop
        // below only adds alarms.
        cancelExistingAlarms()

        settings.enabledDays.forEach { day ->
            if (settings.clockRemindersEnabled) {
                scheduleAlarm(getFirstFutureDate(day.dateTimeConstant, settings.clockInTime), ReminderType.ClockIn)
                scheduleAlarm(getFirstFutureDate(day.dateTimeConstant, settings.clockOutTime), ReminderType.ClockOut)
            }

            if (settings.lunchBreakRemindersEnabled) {
                scheduleAlarm(
                    getFirstFutureDate(day.dateTimeConstant, settings.lunchBreakStartTime),
                    ReminderType.LunchBreakStart
                )
                scheduleAlarm(
                    getFirstFutureDate(day.dateTimeConstant, settings.lunchBreakEndTime),
                    ReminderType.LunchBreakEnd
                )
            }
        }
    }

    private fun cancelExistingAlarms() {
        ReminderDay.values().forEach { day ->
            alarmManager.cancel(getPendingIntent(ReminderType.ClockIn, DateTime().withDayOfWeek(day.dateTimeConstant)))
            alarmManager.cancel(getPendingIntent(ReminderType.ClockOut, DateTime().withDayOfWeek(day.dateTimeConstant)))
            alarmManager.cancel(
                getPendingIntent(
                    ReminderType.LunchBreakStart,
                    DateTime().withDayOfWeek(day.dateTimeConstant)
                )
            )
            alarmManager.cancel(
                getPendingIntent(
                    ReminderType.LunchBreakEnd,
                    DateTime().withDayOfWeek(day.dateTimeConstant)
                )
            )
        }
    }

    private fun scheduleAlarm(date: DateTime, type: ReminderType) {
        // When exact alarms are not permitted, nothing is set or logged, which also ends that
        // alarm's weekly chain.
        if (!canScheduleAlarms()) {
            return
        }

        // The alarm fires once, even in Doze; recurrence depends on the receiver calling
        // rescheduleAlarm.
        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            date.millis,
            getPendingIntent(type, date)
        )

        Log.d(TAG, "Scheduled ${type.name} reminder @ ${date.getDateTimeString()} (${date.millis})")
    }

    /**
     * Builds today's date at the given time and moves it to the requested ISO weekday (1 Monday to
     * 7 Sunday) within the current week. If that moment has already passed, it moves one week
     * ahead. Example: on a Thursday, Tuesday 08:00 is already past, so next week's Tuesday is
     * returned.
     */
    private fun getFirstFutureDate(day: Int, time: LocalTime): DateTime {
        val dateTime = time
            .toDateTimeToday()
            .withDayOfWeek(day)
            .withSecondOfMinute(0)

        return if (dateTime.isAfterNow) {
            dateTime
        } else {
            dateTime.plusWeeks(1)
        }
    }

    /**
     * The request code is 100 times the weekday plus the kind's ordinal. For example,
     * LunchBreakStart (ordinal 2) on Wednesday (dayOfWeek 3) gives 302. Each weekday and kind pair
     * therefore has one alarm slot, and FLAG_UPDATE_CURRENT replaces the extras of that slot.
     */
    private fun getPendingIntent(type: ReminderType, date: DateTime): PendingIntent {
        val context = App.appContext
        val intent = Intent(context, TimeBasedRemindersBroadcastReceiver::class.java).apply {
            putExtra(ARG_REMINDER_TYPE, type.constant)
            putExtra(ARG_DATE_TIME, getGson().toJson(date))
        }
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // An explicit mutability flag is required for Build.VERSION_CODES.S and above (target SDK 31+).
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }

        // PendingIntent requestCode here is a "unique" alarm identifier for the OS. It's Reminder type identifier + day.
        // If two alarms have same request code (alarm identifier), the former will be overwritten.
        return PendingIntent.getBroadcast(
            context,
            100 * date.dayOfWeek + type.ordinal,
            intent,
            flags
        )
    }

    /**
     * When alarm triggers, remind user again in next week
     */
    fun rescheduleAlarm(intent: Intent) {
        val type = ReminderType.fromIntent(intent) ?: return
        val dateTimeJson = intent.getStringExtra(ARG_DATE_TIME)
        // The next date comes from the stored fire time rather than the current time, so late
        // delivery does not shift the weekly schedule.
        val oldDate = getGson().fromJson(dateTimeJson, DateTime::class.java)
        val newDate = oldDate.plusWeeks(1)
        scheduleAlarm(newDate, type)
    }

    /**
     * @return true if [AlarmManager.canScheduleExactAlarms] is true, or always true for lower SDK versions.
     */
    @TargetApi(Build.VERSION_CODES.S)
    private fun canScheduleAlarms(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmManager.canScheduleExactAlarms()
        } else {
            true
        }
    }
}
