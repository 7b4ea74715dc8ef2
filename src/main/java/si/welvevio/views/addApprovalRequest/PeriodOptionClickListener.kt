/*
 * Bottom-sheet item listener bound to one fixed PeriodOptionType. A click passes that type to
 * onSelect, so each option needs its own instance.
 */
package si.welvevio.views.addApprovalRequest

import si.welvevio.models.local.PeriodOptionType
import si.welvevio.views.common.bottomSheet.BottomSheetItem

class PeriodOptionClickListener internal constructor(
    private val onSelect: (PeriodOptionType) -> Unit,
    private val type: PeriodOptionType
) : BottomSheetItem.OnBottomSheetListener {
    override fun onClick() { onSelect(type) }
}
