/*
 * Holds the organization units, presence view types and tags available for filtering, alongside
 * the current selections of each.
 */
package si.welvevio.models.local

import si.welvevio.models.api.OrganizationUnit
import si.welvevio.models.api.PresenceViewFilterType
import si.welvevio.models.api.Tag

data class PresenceFilters(
        var organizationUnits: List<OrganizationUnit>,
        var presenceViewFilterTypes: List<PresenceViewFilterType>,
        var tags: List<Tag>,
) {
    /**
     * These are declared in the body, so equals, hashCode and copy ignore them.
     */
    var selectedOrganizationUnitIds: List<String>? = null
    var selectedPresenceViewTypes: List<PresenceViewFilterType>? = null
    var selectedTags: List<String>? = null

    /**
     * True if at least one of the three selections is non-null and non-empty.
     */
    val areAnyFiltersApplied: Boolean
        get() {
            return selectedOrganizationUnitIds.isNullOrEmpty().not() || selectedPresenceViewTypes.isNullOrEmpty().not() || selectedTags.isNullOrEmpty().not()
        }
}
