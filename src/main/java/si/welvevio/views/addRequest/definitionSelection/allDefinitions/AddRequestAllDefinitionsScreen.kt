/*
 * Shows every request definition the user can pick, grouped into clocking, absence and adjustment
 * sections, and lets each row either open a request form or toggle its favorite star. The screen
 * collects four state flows from the shared selection view model and redraws whenever any of them
 * emits. While definitions is null it shows a loading or error view whose retry reloads the
 * definitions. The section header and row composables each draw a fixed 56 dp strip followed by a
 * divider, so headers and rows line up in one scrolling column.
 */
package si.welvevio.views.addRequest.definitionSelection.allDefinitions

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import si.welvevio.R
import si.welvevio.models.api.AbsenceDefinition
import si.welvevio.models.api.AdjustmentDefinition
import si.welvevio.models.api.BaseDefinition
import si.welvevio.models.api.ClockDefinition
import si.welvevio.views.addRequest.definitionSelection.RequestDefinitionSelectionViewModel
import si.welvevio.views.common.compose.WelvevioDivider
import si.welvevio.views.common.compose.UIStateView

@Composable
fun AddRequestAllDefinitionsScreen(
    viewModel: RequestDefinitionSelectionViewModel,
    onNavigateToRequestForm: (BaseDefinition) -> Unit
) {
    // collectAsState turns each flow into Compose state, so a new favorites set only changes the
    // stars drawn, while a new definitions value rebuilds the sections.
    val definitions by viewModel.definitions.collectAsState()
    val favoriteIds by viewModel.favoriteIds.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()

    Box(modifier = Modifier.fillMaxSize()) {
        if (definitions != null) {
            // Destructuring is by position (component1 to component3), so the three lists must
            // come in clocking, absence, adjustment order or they land under the wrong headers;
            // the !! is needed because a delegated property cannot be smart-cast after the null
            // check.
            val (clockings, absences, adjustments) = definitions!!

            // Remembered so the scroll position survives recompositions caused by favorite
            // toggles.
            val scrollState = rememberScrollState()

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
            ) {
                // Events section
                if (clockings.isNotEmpty()) {
                    // A section with no definitions is skipped entirely, header included, so an
                    // all-empty result shows a blank column rather than the error view.
                    AllEventsSectionHeader(title = stringResource(R.string.history_clocking_events))
                    // Each cell shows as favorited when def.id is in the current favoriteIds;
                    // tapping the star only passes the id to the view model, and the star changes
                    // once favoriteIds emits an updated set.
                    clockings.forEach { def ->
                        AllEventsDefinitionCell(
                            title = def.name,
                            isFavorited = favoriteIds.contains(def.id),
                            onFavoriteToggle = { viewModel.toggleFavoriteAction(def.id) },
                            onTap = { onNavigateToRequestForm(def) }
                        )
                    }
                }

                // Absences section
                if (absences.isNotEmpty()) {
                    // Absences use the same header-and-cells pattern, keyed by the same id
                    // membership test.
                    AllEventsSectionHeader(title = stringResource(R.string.history_absences))
                    absences.forEach { def ->
                        AllEventsDefinitionCell(
                            title = def.name,
                            isFavorited = favoriteIds.contains(def.id),
                            onFavoriteToggle = { viewModel.toggleFavoriteAction(def.id) },
                            onTap = { onNavigateToRequestForm(def) }
                        )
                    }
                }

                // Adjustments section
                if (adjustments.isNotEmpty()) {
                    // Adjustments are rendered last, below the absences.
                    AllEventsSectionHeader(title = stringResource(R.string.history_adjustments))
                    adjustments.forEach { def ->
                        AllEventsDefinitionCell(
                            title = def.name,
                            isFavorited = favoriteIds.contains(def.id),
                            onFavoriteToggle = { viewModel.toggleFavoriteAction(def.id) },
                            onTap = { onNavigateToRequestForm(def) }
                        )
                    }
                }
            }
        } else {
            // Reached for both the loading and the failed state, since either leaves definitions
            // null; onRetry calls loadRequestDefinitions again.
            UIStateView(
                isLoading = isLoading,
                error = error,
                onRetry = { viewModel.loadRequestDefinitions() }
            )
        }
    }
}

@Composable
fun AllEventsSectionHeader( title: String) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            Text(
                text = title.uppercase(),
                color = colorResource(R.color.text_light),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
        // The divider sits under the header strip, separating it from the first cell.
        WelvevioDivider()
    }
}

@Composable
fun AllEventsDefinitionCell(
    title: String,
    isFavorited: Boolean,
    onFavoriteToggle: () -> Unit,
    onTap: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .background(colorResource(R.color.list_background))
                .clickable { onTap() }
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = colorResource(R.color.text_dark),
                fontSize = 15.sp
            )
            // The IconButton handles its own tap, so toggling a favorite does not also fire the
            // row's onTap navigation.
            IconButton(onClick = onFavoriteToggle) {
                Icon(
                    painter = painterResource(
                        if (isFavorited) R.drawable.star_filled else R.drawable.star_empty
                    ),
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = colorResource(R.color.text_light)
                )
            }
        }
        // One divider follows every cell, so consecutive rows are separated without extra spacing.
        WelvevioDivider()
    }
}
