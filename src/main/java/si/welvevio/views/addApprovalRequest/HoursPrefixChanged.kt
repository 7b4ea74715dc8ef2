/*
 * Writes the prefix picked in the hours dialog into Compose state and does not call the view
 * model.
 */
package si.welvevio.views.addApprovalRequest

import androidx.compose.runtime.MutableState

internal class HoursPrefixChanged(
    private val selectedPrefix: MutableState<String>
) : (String) -> Unit {
    override fun invoke(prefix: String) {
        selectedPrefix.value = prefix
    }
}
