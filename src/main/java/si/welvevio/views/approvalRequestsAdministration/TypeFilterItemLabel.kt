/*
 * Shows a type filter's label as its title string, a colon and the live count for that filter,
 * drawn in the dark text colour.
 */
package si.welvevio.views.approvalRequestsAdministration

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.runtime.collectAsState
import si.welvevio.R

internal class TypeFilterItemLabel(
    private val fragment: AdministrationFragment,
    private val filter: AdministrationTypeFilter,
) {
    /**
     * As a RowScope extension, this can only be called from inside a row scope.
     */
    @Composable
    fun RowScope.Content() {
        // The count flow is collected as state that starts at 0, so the label reads "Title: 0"
        // until a value arrives and then recomposes with each new count.
        val count = fragment.viewModel.getTypeCount(filter).collectAsState(initial = 0).value
        Text(
            text = stringResource(filter.titleRes) + ": $count",
            color = colorResource(R.color.text_dark)
        )
    }
}
