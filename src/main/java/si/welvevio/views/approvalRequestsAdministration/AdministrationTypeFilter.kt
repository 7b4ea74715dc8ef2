/*
 * Request-type filters for the administration screen; each value is matched against a request's
 * type value, and each has a title string resource.
 */
package si.welvevio.views.approvalRequestsAdministration

import androidx.annotation.StringRes

import si.welvevio.R

enum class AdministrationTypeFilter(val value: Int) {
    All(0),
    Clockings(1),
    Absences(2),
    Adjustments(3);

    val titleRes: Int
        @StringRes get() = when (this) {
            All -> R.string.requests_administration_filter_type_all
            Absences -> R.string.requests_administration_filter_type_absences
            Clockings -> R.string.requests_administration_filter_type_clockings
            Adjustments -> R.string.requests_administration_filter_type_adjustments
        }

    companion object {
        /**
         * Lists the filters in display order, which differs from declaration order: Absences comes
         * before Clockings here.
         */
        fun getAllValues(): List<AdministrationTypeFilter> {
            return listOf(All, Absences, Clockings, Adjustments)
        }
    }
}
