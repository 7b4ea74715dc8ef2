/*
 * Handles picking a type filter by closing the dropdown first and then passing the chosen filter
 * to the fragment's view model.
 */
package si.welvevio.views.approvalRequestsAdministration

import androidx.compose.runtime.MutableState

internal class TypeFilterSelectAction(
    private val fragment: AdministrationFragment,
    private val filter: AdministrationTypeFilter,
    private val expanded: MutableState<Boolean>,
): () -> Unit {
    override fun invoke() {
        expanded.value = false
        fragment.viewModel.setTypeFilter(filter)
    }
}
