/*
 * Draws one tab per entry in tabs and marks the tab at selectedTabIndex as selected. Each tab
 * shows its TabTitle, and a click runs TabClickAction with the fragment, the tab array, that tab's
 * index, a coroutine scope and the pager state.
 */
package si.welvevio.views.approvalRequestsAdministration

import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope

internal class NavigationAndFiltersTabs(
    private val tabs: Array<AdministrationViewType>,
    private val selectedTabIndex: Int,
    private val fragment: AdministrationFragment,
    private val pagerState: PagerState,
) {
    @Composable
    operator fun invoke() {
        // The coroutine scope is remembered inside the loop, so each tab gets its own scope, kept
        // across recompositions, for its click action.
        tabs.forEachIndexed { index, type ->
            val coroutineScope = rememberCoroutineScope()
            Tab(
                selected = selectedTabIndex == index,
                onClick = {
                    TabClickAction(fragment, tabs, index, coroutineScope, pagerState)()
                }
            ) {
                TabTitle(type)
            }
        }
    }
}
