/*
 * Handler that takes a pair of DateTime values and passes its first and second values, in that
 * order, to the view model's setDate.
 */
package si.welvevio.views.addApprovalRequest

import kotlin.Pair
import org.joda.time.DateTime

internal class DateRangeSelected(
    private val activity: AddApprovalRequestActivity
) : (Pair<DateTime, DateTime>) -> Unit {
    override fun invoke(dateRange: Pair<DateTime, DateTime>) {
        activity.viewModel.setDate(dateRange.first, dateRange.second)
    }
}
