/*
 * Shows the user's favorite request definitions and lets them pick one, or open the full list. It
 * collects loading, favorites and error state from the shared view model. Once favorites exist,
 * they appear grouped as clocking events, absences and adjustments, and each row passes its
 * definition to the request-form callback. Until then UIStateView shows the loading or error
 * state, and its retry calls loadRequestDefinitions. SectionHeader and DefinitionCell are the
 * building blocks reused for every group and for the trailing "more" row.
 */
package si.welvevio.views.addRequest.definitionSelection.favoriteDefinitions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import java.util.Locale
import si.welvevio.R
import si.welvevio.extensions.decorateCardBackground
import si.welvevio.models.api.AbsenceDefinition
import si.welvevio.models.api.AdjustmentDefinition
import si.welvevio.models.api.BaseDefinition
import si.welvevio.models.api.ClockDefinition
import si.welvevio.views.addRequest.definitionSelection.RequestDefinitionSelectionViewModel
import si.welvevio.views.common.compose.WelvevioDivider
import si.welvevio.views.common.compose.UIStateView

@Composable
fun AddRequestFavoriteDefinitionsScreen(
    viewModel: RequestDefinitionSelectionViewModel,
    onNavigateToAllDefinitions: () -> Unit,
    onNavigateToRequestForm: (BaseDefinition) -> Unit
) {
    // Each collectAsState call recomposes the screen whenever its flow emits, so the three values
    // can change independently.
    val isLoading by viewModel.isLoading.collectAsState()
    val favoritedDefinitions by viewModel.favoritedDefinitions.collectAsState()
    val error by viewModel.error.collectAsState()

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // A non-null favorites value alone selects the content branch, and while it is non-null
        // isLoading and error are ignored. An empty triple still counts as loaded and leads to the
        // empty-state message, not to UIStateView.
        if (favoritedDefinitions != null) {

            // The !! is required because favoritedDefinitions is a delegated property, which
            // Kotlin will not smart-cast after the null check.
            val definitions = favoritedDefinitions!!

            // The triple's positions fix the grouping: first is clocking events, second absences,
            // third adjustments. Reordering them would put items under the wrong header.
            val clockingEvents = definitions.first
            val absences = definitions.second
            val adjustments = definitions.third

            // verticalScroll lets long favorite lists scroll. spacedBy(8.dp) applies the same gap
            // between headers, rows, spacers and the divider.
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .fillMaxSize()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Clock Definition Section
                if (clockingEvents.isNotEmpty()) {
                    SectionHeader(stringResource(R.string.history_clocking_events))

                    // The tapped item is handed on as-is, so the request-form destination receives
                    // the concrete definition rather than just its name.
                    clockingEvents.forEach { item ->
                        DefinitionCell(
                            title = item.name,
                            showTrailingIcon = false,
                            onTap = { onNavigateToRequestForm(item) }
                        )
                    }
                }

                // Absence Definition Section
                if (absences.isNotEmpty()) {
                    SectionHeader(stringResource(R.string.history_absences))

                    absences.forEach { item ->
                        DefinitionCell(
                            title = item.name,
                            showTrailingIcon = false,
                            onTap = { onNavigateToRequestForm(item) }
                        )
                    }
                }

                // Adjustment Definition Section
                if (adjustments.isNotEmpty()) {
                    SectionHeader(stringResource(R.string.history_adjustments))

                    adjustments.forEach { item ->
                        DefinitionCell(
                            title = item.name,
                            showTrailingIcon = false,
                            onTap = { onNavigateToRequestForm(item) }
                        )
                    }
                }

                // Empty state
                if (clockingEvents.isEmpty() && absences.isEmpty() && adjustments.isEmpty()) {
                    // The message appears only when all three groups are empty. With a single
                    // favorite absence, for example, only the absences header and its row are
                    // shown, with no message.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 0.dp, vertical = 24.dp),
                        contentAlignment = androidx.compose.ui.Alignment.Center
                    ) {
                        Text(
                            text = stringResource(R.string.add_request_favorites_empty),
                            color = colorResource(R.color.text_light),
                            fontStyle = FontStyle.Italic
                        )
                    }
                }

                // The spacers and divider below keep the "more" row visually separate. That row is
                // shown whenever favorites are loaded, even when the favorites list is empty.
                Spacer(modifier = Modifier.height(12.dp))

                // Divider
                WelvevioDivider()

                Spacer(modifier = Modifier.height(12.dp))

                // More...
                DefinitionCell(
                    title = stringResource(R.string.clocking_button_more),
                    showTrailingIcon = true,
                    onTap = onNavigateToAllDefinitions
                )
            }
        } else {
            // With no favorites yet, this view decides from isLoading and error whether to show
            // progress or a failure; retry reloads the definitions.
            UIStateView(
                isLoading = isLoading,
                error = error,
                onRetry = { viewModel.loadRequestDefinitions() }
            )
        }
    }
}

@Composable
fun SectionHeader(title: String) {
    // Locale.ROOT keeps the uppercase result the same on every device locale, instead of following
    // locale-specific rules such as the Turkish dotted i.
    Text(
        text = title.uppercase(Locale.ROOT),
        modifier = Modifier.padding(top = 12.dp, bottom = 4.dp),
        color = colorResource(R.color.text_light)
    )
}

@Composable
fun DefinitionCell(
    title: String,
    showTrailingIcon: Boolean = false,
    onTap: () -> Unit
) {
    // Modifier order matters here. The card background comes before clickable, so the touch
    // feedback is drawn over the card. The padding comes after it, so the whole 56 dp row is
    // tappable while only the content is inset.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .decorateCardBackground()
            .clickable(onClick = onTap)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the title take all remaining width, which pushes the optional arrow
            // to the trailing edge.
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = colorResource(R.color.text_dark)
            )

            if (showTrailingIcon) {
                // The arrow is decorative, so contentDescription is null and accessibility
                // services read only the title.
                Icon(
                    painter = painterResource(R.drawable.ic_arrow_right),
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = colorResource(R.color.text_light)
                )
            }
        }
    }
}
