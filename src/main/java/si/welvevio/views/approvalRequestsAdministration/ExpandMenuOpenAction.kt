/*
 * Opens a dropdown menu by setting the expanded flag it shares with the menu to true.
 */
package si.welvevio.views.approvalRequestsAdministration

import androidx.compose.runtime.MutableState

internal class ExpandMenuOpenAction(
    private val expanded: MutableState<Boolean>,
): () -> Unit {
    override fun invoke() {
        expanded.value = true
    }
}
