/*
 * Draws one history event as a tappable row, with the description and an optional value on a 50dp
 * line and an action row underneath. Selection lives in the shared `state`: tapping hands this
 * row's id to `state.update`. Each row compares its own id with `state.selectedEventId` to decide
 * whether it draws as selected. The action row holds Delete and Cancel, and Delete calls
 * `onClickDelete`.
 */
package si.welvevio.views.history

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import si.welvevio.R
import si.welvevio.views.common.compose.Buttons
import si.welvevio.views.common.compose.WelvevioDivider

@Composable
fun EventView(
    eventId: String,
    value: AnnotatedString?,
    description: AnnotatedString,
    descriptionInItalic: Boolean,
    canDelete: Boolean,
    allowSelection: Boolean,
    state: EventListView.SelectedEventState,
    onClickDelete: () -> Unit,
) {
    // Collecting the flow as Compose state means any change to the shared selected id recomposes
    // each row that reads it.
    val selectedEventId by state.selectedEventId.collectAsState()
    // Rows with duplicate ids would all show as selected at once, since each only compares its own
    // id.
    val isSelected = eventId == selectedEventId
    // The source is remembered so it survives recomposition, and passing `indication = null` below
    // means taps show no ripple.
    val interactionSource = remember { MutableInteractionSource() }

    // A selected row gets the highlight color and 16dp of vertical padding, while an unselected
    // row gets neither, so the row grows when selected.
    Column(
        modifier = Modifier
            .background(
                color = colorResource(
                    if (isSelected) R.color.list_selected else R.color.transparent
                )
            )
            .padding(horizontal = 16.dp, vertical = if (isSelected) 16.dp else 0.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = {
                    if (canDelete || allowSelection) {
                        // When both `canDelete` and `allowSelection` are false, taps on the row do
                        // nothing.
                        state.update(eventId)
                    }
                },
            ),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier.height(50.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // `weight(1f)` gives the description all the width the value text leaves free, and it
            // wraps within the fixed 50dp height.
            Text(
                text = description,
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 8.dp),
                color = colorResource(R.color.text_dark),
                fontSize = 17.sp,
                fontStyle = if (descriptionInItalic) FontStyle.Italic else FontStyle.Normal,
            )

            // A null value leaves the description alone on the line.
            if (value != null) {
                Text(
                    text = value,
                    color = colorResource(R.color.text_dark),
                    fontSize = 17.sp,
                )
            }
        }

        // The action row expands and collapses with animation as `isSelected` changes, rather than
        // appearing or vanishing instantly.
        AnimatedVisibility(
            visible = isSelected,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // With Delete present, Delete takes the remaining width and Cancel keeps its
                // natural size. Without Delete, Cancel is weighted to fill the row instead.
                if (canDelete) {
                    Buttons.ImageButton(
                        icon = painterResource(R.drawable.ic_delete),
                        text = stringResource(R.string.delete),
                        backgroundColor = colorResource(R.color.button_secondary_background),
                        modifier = Modifier.weight(1f),
                        onClick = { onClickDelete() },
                    )
                }
                // Cancel sends the same `state.update(eventId)` as tapping the row itself.
                Buttons.MainButton(
                    text = stringResource(R.string.cancel),
                    modifier = if (!canDelete) Modifier.weight(1f) else Modifier,
                    backgroundColor = colorResource(R.color.button_secondary_background),
                    textColor = colorResource(R.color.button_secondary_content),
                    onClick = { state.update(eventId) },
                )
            }
        }

        // The divider is drawn only under unselected rows.
        if (!isSelected) {
            WelvevioDivider()
        }
    }
}

/**
 * The preview allows deletion, but the action row shows only if the new state's selected id equals
 * "abc123".
 */
@Preview
@Composable
fun Preview() {
    EventView(
        value = AnnotatedString("Value"),
        description = AnnotatedString("Description Description Description Description "),
        eventId = "abc123",
        descriptionInItalic = false,
        canDelete = true,
        allowSelection = true,
        state = EventListView.SelectedEventState(),
        onClickDelete = {},
    )
}
