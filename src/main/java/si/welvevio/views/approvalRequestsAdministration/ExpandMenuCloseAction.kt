/*
 * Closes a dropdown menu by setting the expanded flag it shares with the menu to false.
 */
package si.welvevio.views.approvalRequestsAdministration

import androidx.compose.runtime.MutableState

internal class ExpandMenuCloseAction(
    private val expanded: MutableState<Boolean>,
): () -> Unit {
    override fun invoke() {
        expanded.value = false
    }
}
