/*
 * A function object for one tab's click, holding everything it needs so it can be passed as a
 * plain () -> Unit. On invoke it updates the fragment's view model and then moves the pager.
 */
package si.welvevio.views.approvalRequestsAdministration

import androidx.compose.foundation.pager.PagerState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Tab click: selects the view type and scrolls the pager to the tab's page
internal class TabClickAction(
    private val fragment: AdministrationFragment,
    private val tabs: Array<AdministrationViewType>,
    private val index: Int,
    private val coroutineScope: CoroutineScope,
    private val pagerState: PagerState,
) : () -> Unit {
    override fun invoke() {
        // The view type is set at once, while the page scroll runs later on coroutineScope; index
        // must be valid in tabs.
        fragment.viewModel.setViewType(tabs[index])
        // scrollToPage suspends, so it runs in a coroutine; it jumps to the page without
        // animating.
        coroutineScope.launch {
            pagerState.scrollToPage(index)
        }
    }
}
