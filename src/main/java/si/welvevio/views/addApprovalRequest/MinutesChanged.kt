/*
 * Writes the picked minute count into Compose state without range checks and without calling the
 * view model.
 */
package si.welvevio.views.addApprovalRequest

import androidx.compose.runtime.MutableState

internal class MinutesChanged(
    private val selectedMinutes: MutableState<Int>
) : (Int) -> Unit {
    override fun invoke(minutes: Int) {
        selectedMinutes.value = minutes
    }
}
