/*
 * Lists the period filter options, each pairing an integer value with the string resource used as
 * its title.
 */
package si.welvevio.models.local

import androidx.annotation.StringRes
import si.welvevio.R

enum class PeriodOptionType(val value: Int, @StringRes val titleRes: Int) {
	DaysWithScheduledHours(0, R.string.period_options_type_scheduled_hours),
	AllDays(1, R.string.period_options_type_all),
	WorkDaysOnly(2, R.string.period_options_type_work_only)
}
