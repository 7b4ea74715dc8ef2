/*
 * Handler that passes the chosen PeriodOptionType straight to the view model's setPeriodOptions
 * and keeps no local state.
 */
package si.welvevio.views.addApprovalRequest

import si.welvevio.models.local.PeriodOptionType

internal class PeriodOptionSelected(
    private val activity: AddApprovalRequestActivity
) : (PeriodOptionType) -> Unit {
    override fun invoke(option: PeriodOptionType) {
        activity.viewModel.setPeriodOptions(option)
    }
}
