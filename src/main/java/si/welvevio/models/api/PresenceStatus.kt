/*
 * Numbered presence codes, each mapped to a clocked-in flag and to the string and colour resources
 * used to display it.
 */
package si.welvevio.models.api

import si.welvevio.R

enum class PresenceStatus(val value: Int) {
    CLOCKED_IN(0),
    CLOCKED_OUT(1),
    NOT_CLOCKED_IN_YET(2),
    ON_OFFSITE_WORK(3),
    ON_BREAK(4),
    ON_ALL_DAY_ABSENCE(5),
    ON_ABSENCE_STARTED(6),
    MISSING(7),
    ABSENT(8),
    WORK_FROM_HOME(9),
    CLOCKED_OUT_AND_MISSING(10);

    /**
     * Only CLOCKED_IN, ON_OFFSITE_WORK, ON_BREAK and WORK_FROM_HOME count as clocked in.
     */
    val isClockedIn: Boolean
        get() = this == CLOCKED_IN || this == ON_OFFSITE_WORK || this == ON_BREAK || this == WORK_FROM_HOME

    /**
     * The fallback covers MISSING and CLOCKED_OUT_AND_MISSING, so both show the missing label.
     */
    val textRes: Int
        get() = when (this) {
            CLOCKED_IN -> R.string.presence_status_present
            CLOCKED_OUT, NOT_CLOCKED_IN_YET, ON_ALL_DAY_ABSENCE, ON_ABSENCE_STARTED, ABSENT -> R.string.presence_status_absent
            ON_OFFSITE_WORK -> R.string.presence_status_in_the_field
            ON_BREAK -> R.string.presence_status_on_break
            WORK_FROM_HOME -> R.string.presence_status_working_from_home
            else -> R.string.presence_status_missing
        }

    /**
     * WORK_FROM_HOME shares the present colour but not the present text, and the two missing
     * statuses fall through to purple.
     */
    val colorRes: Int
        get() = when (this) {
            CLOCKED_IN, WORK_FROM_HOME -> R.color.blue
            CLOCKED_OUT, NOT_CLOCKED_IN_YET, ON_ALL_DAY_ABSENCE, ON_ABSENCE_STARTED, ABSENT -> R.color.red
            ON_OFFSITE_WORK, ON_BREAK -> R.color.green
            else -> R.color.purple
        }
}
