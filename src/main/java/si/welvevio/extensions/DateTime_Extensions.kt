/*
 * Formats Joda DateTime values for display and for API dates, converting each value to the
 * device's default time zone before printing, and adds day-level comparisons and time-of-day
 * resets. The formatting properties are the core: the weekday strings reuse dateString and
 * timeString, and isToday and isAfterToday build on isSameDay and withAllDayTime. The functions at
 * the end only forward to these, so callers can use either the receiver form or the plain-argument
 * form.
 */
package si.welvevio.extensions

import java.util.TimeZone

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

val DateTime.dateString: String
    get() {
        // shortDate is a locale-dependent style, so field order and separators follow the device
        // locale; because of the zone conversion, a value near midnight in another zone can print
        // as the neighbouring day.
        return DateTimeFormat.shortDate().withZone(DateTimeZone.forTimeZone(TimeZone.getDefault())).print(this)
    }


val DateTime.timeString: String
    get() {
        return DateTimeFormat.shortTime().withZone(DateTimeZone.forTimeZone(TimeZone.getDefault())).print(this)
    }

val DateTime.shortMonthNameDateString: String
    get() {
        return DateTimeFormat.mediumDate().withZone(DateTimeZone.forTimeZone(TimeZone.getDefault())).print(this)
    }

val DateTime.dateTimeString: String
    get() {
        return DateTimeFormat.shortDateTime().withZone(DateTimeZone.forTimeZone(TimeZone.getDefault())).print(this)
    }

/**
 * Unlike the display formats, this pattern ignores the locale: year, two-digit month and two-digit
 * day joined by dashes, still taken in the device zone.
 */
val DateTime.yearMonthDayForApi: String
    get() {
        return DateTimeFormat.forPattern("yyyy-MM-dd").withZone(DateTimeZone.forTimeZone(TimeZone.getDefault())).print(this)
    }

val DateTime.weekdayDateString: String
    get() {
        // EEEE prints the full weekday name in the default locale, so the result is that name, a
        // comma and a space, then the locale's short date.
        return DateTimeFormat.forPattern("EEEE").withZone(DateTimeZone.forTimeZone(TimeZone.getDefault())).print(this) +
                ", " +
                this.dateString
    }

val DateTime.weekdayDateAndTimeString: String
    get() {
        // Same as weekdayDateString, followed by a space and the short time.
        return DateTimeFormat.forPattern("EEEE").withZone(DateTimeZone.forTimeZone(TimeZone.getDefault())).print(this) +
                ", " +
                this.dateString +
                " " +
                this.timeString
    }

// ISO string with the trailing offset ("+hh:mm", "-hh:mm" or "Z") cut off
val DateTime.isoWithoutTimeZoneInfo: String
    get() {
        val iso = this.toString()
        // The offset is the first '+', '-' or 'Z' after the 'T'; "...T10:00:00.000-05:00"
        // becomes "...T10:00:00.000".
        val offsetIndex = iso.indexOfAny(charArrayOf('+', '-', 'Z'), iso.indexOf('T'))
        // indexOfAny returns -1 when no offset character follows the 'T', and the string is then
        // returned whole; for a UTC value, the trailing Z is what gets cut.
        return if (offsetIndex > 0) iso.replaceRange(offsetIndex, iso.length, "") else iso
    }

fun DateTime.isSameDay(dateTime: DateTime) : Boolean {
    // Compares calendar fields in each value's own zone, not instants, so the same moment held in
    // two different zones can fall on either side of midnight and count as different days.
    return this.year == dateTime.year &&
            this.dayOfYear == dateTime.dayOfYear
}

fun DateTime.isToday() : Boolean {
    return this.isSameDay(DateTime.now())
}

fun DateTime.isAfterToday() : Boolean {
    // Compares against 23:59:59 of the current day, so only times after that second, meaning
    // tomorrow or later, return true; any earlier time today returns false.
    return this.isAfter(DateTime.now().withAllDayTime())
}

fun DateTime.withZeroTime() : DateTime {
    // Each setCopy returns a new instance built from the previous copy, so the receiver itself is
    // never modified.
    return this.hourOfDay().setCopy(0)
        .minuteOfHour().setCopy(0)
        .secondOfMinute().setCopy(0)
}

fun DateTime.withAllDayTime() : DateTime {
    return this.hourOfDay().setCopy(23)
        .minuteOfHour().setCopy(59)
        .secondOfMinute().setCopy(59)
}

fun DateTime.withTime(hour: Int, minuteOfHour: Int = 0) : DateTime {
    // Only the hour and minute change; seconds and milliseconds carry over, so withTime(9) on
    // 14:35:20 gives 09:00:20.
    return this.hourOfDay().setCopy(hour)
        .minuteOfHour().setCopy(minuteOfHour)
}

// The forms callers use besides the properties and extensions above: receiver calls like
// dateTime.getTimeString(), plain calls like getTimeString(dateTime), and property reads like
// dateTime.isToday. The JVM names keep them apart from the property getters.
@JvmName("timeStringOf") fun DateTime.getTimeString(): String = timeString
/**
 * Without distinct JVM names, this function, the receiver form above and the timeString getter
 * would all compile to the same static getTimeString(DateTime) signature.
 */
@JvmName("timeStringFor") fun getTimeString(dateTime: DateTime): String = dateTime.timeString
@JvmName("dateStringOf") fun DateTime.getDateString(): String = dateString
@JvmName("dateStringFor") fun getDateString(dateTime: DateTime): String = dateTime.dateString
@JvmName("dateTimeStringOf") fun DateTime.getDateTimeString(): String = dateTimeString
@JvmName("dateTimeStringFor") fun getDateTimeString(dateTime: DateTime): String = dateTime.dateTimeString
@JvmName("weekdayDateStringFor") fun getWeekdayDateString(dateTime: DateTime): String = dateTime.weekdayDateString
@JvmName("shortMonthNameDateStringOf") fun DateTime.getShortMonthNameDateString(): String = shortMonthNameDateString
@JvmName("yearMonthDayForApiOf") fun DateTime.getYearMonthDayForApi(): String = yearMonthDayForApi
@JvmName("isSameDayFor") fun isSameDay(first: DateTime, second: DateTime): Boolean = first.isSameDay(second)
/**
 * The getter of a property named isToday compiles to isToday(DateTime), the same signature as the
 * isToday() extension, so the getter needs its own name.
 */
val DateTime.isToday: Boolean @JvmName("isTodayProperty") get() = isToday()
val DateTime.isAfterToday: Boolean @JvmName("isAfterTodayProperty") get() = isAfterToday()
@JvmName("isAfterTodayFor") fun isAfterToday(dateTime: DateTime): Boolean = dateTime.isAfterToday()
@JvmName("withZeroTimeFor") fun withZeroTime(dateTime: DateTime): DateTime = dateTime.withZeroTime()
@JvmName("withAllDayTimeFor") fun withAllDayTime(dateTime: DateTime): DateTime = dateTime.withAllDayTime()
