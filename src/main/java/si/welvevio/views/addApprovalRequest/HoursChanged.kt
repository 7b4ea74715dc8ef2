/*
 * Picker handler that writes the chosen hour count into Compose state without checking its range.
 */
package si.welvevio.views.addApprovalRequest

import androidx.compose.runtime.MutableState

internal class HoursChanged(
    private val selectedHours: MutableState<Int>
) : (Int) -> Unit {
    override fun invoke(hours: Int) {
        selectedHours.value = hours
    }
}
