/*
 * Draws the Material tab row's indicator under the selected tab's position, in the app's blue.
 */
package si.welvevio.views.approvalRequestsAdministration

import androidx.compose.material.TabPosition
import androidx.compose.material.TabRowDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource

// Indicator under the selected tab
@Composable
internal fun SelectedTabIndicator(
    tabPositions: List<TabPosition>,
    selectedTabIndex: Int,
) {
    // with(TabRowDefaults) brings Indicator, IndicatorHeight and the tabIndicatorOffset modifier
    // into scope.
    with(TabRowDefaults) {
        // selectedTabIndex must be a valid index into tabPositions, or indexing throws. The
        // indicator uses the default height, coloured blue.
        Indicator(
            Modifier.tabIndicatorOffset(tabPositions[selectedTabIndex]),
            IndicatorHeight,
            colorResource(si.welvevio.R.color.blue)
        )
    }
}
