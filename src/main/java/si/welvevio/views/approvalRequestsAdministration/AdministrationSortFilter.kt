/*
 * Sort orders offered by the requests administration screen, each mapped to the string resource
 * used as its title.
 */
package si.welvevio.views.approvalRequestsAdministration

import androidx.annotation.StringRes

import si.welvevio.R

enum class AdministrationSortFilter {
    Period,
    LatestChange;

    val titleRes: Int
        @StringRes get() = when (this) {
            Period -> R.string.requests_administration_filter_sort_period
            LatestChange -> R.string.requests_administration_filter_sort_change
        }
}
