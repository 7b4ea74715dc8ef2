/*
 * Holds the choices a user makes while building an approval request, such as definition, date and
 * time ranges, value, comment and period options; every field is mutable and starts null until
 * set.
 */
package si.welvevio.views.addApprovalRequest

import org.joda.time.DateTime
import si.welvevio.models.api.ApprovalRequestDefinition
import si.welvevio.models.local.PeriodOptionType

data class ApprovalRequestSettings(
    var definition: ApprovalRequestDefinition? = null,
    var dateFrom: DateTime? = null,
    var dateTo: DateTime? = null,
    var value: Double? = null,
    var time: DateTime? = null,
    var timeFrom: DateTime? = null,
    var timeTo: DateTime? = null,
    var comment: String? = null,
    var periodOptions: PeriodOptionType? = null,
    var overrideHolidays: Boolean? = null,
)
