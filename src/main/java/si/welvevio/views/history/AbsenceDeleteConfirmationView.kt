/*
 * Builds the body of a confirmation dialog for deleting an absence and reports the user's answer
 * through two callbacks. It first decides from the two period dates whether the absence spans more
 * than one day. Only in that case does it show the date range and two radio rows that both write
 * one remembered flag. Cancel calls onCancel, and confirm passes the current flag to onConfirm.
 * The flag starts as true and only the radio rows can change it, so a single-day or undated
 * absence always confirms with true.
 */
package si.welvevio.views.history

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.joda.time.DateTime

import si.welvevio.R
import si.welvevio.extensions.getShortMonthNameDateString
import si.welvevio.extensions.isSameDay
import si.welvevio.views.common.compose.VerticalSpacer

/**
 * When deleting an absence, user is prompted whether to delete the entire absence period
 * (for single day it is the same as only one day) or only the day user selected.
 * If day user selected is the same as entire period, the dialog is simplified.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AbsenceDeleteConfirmationView(
    periodStart: DateTime?,
    periodEnd: DateTime?,
    onConfirm: (deleteEntirePeriod: Boolean) -> Unit,
    onCancel: () -> Unit
) {
    // The range layout needs both dates present and isSameDay to return false for them. A null
    // date on either side, or a start and end on one day, falls back to the plain body text.
    val multiDayAbsenceSelected = (periodStart != null && periodEnd != null && !periodStart.isSameDay(periodEnd))
    // In the multi-day case the text is the period string, a space, then start and end formatted
    // by getShortMonthNameDateString and joined with " - ".
    val bodyText = if (multiDayAbsenceSelected)
        // Both dates are read as non-null here because this branch runs only when both periodStart
        // and periodEnd are non-null.
        stringResource(R.string.history_delete_absence_period) + " " +
                periodStart.getShortMonthNameDateString() + " - " +
                periodEnd.getShortMonthNameDateString()
    else
        stringResource(R.string.history_delete_event_body)
    // Kept with remember so the choice survives recomposition while the dialog stays on screen.
    // The initial true means confirming without touching the options asks to delete the entire
    // period.
    var deleteEntirePeriod by remember { mutableStateOf(true) }

    // The background modifier comes before padding, so the rounded white shape also covers the
    // 24dp inner padding.
    Column(
        modifier = Modifier
            .background(
                colorResource(R.color.view_white_background),
                RoundedCornerShape(4.dp)
            )
            .padding(24.dp)
    ) {
        // The null contentDescription lets accessibility services skip the icon as decoration.
        Image(
            painter = painterResource(R.drawable.ic_info),
            contentDescription = null,
            modifier = Modifier
                .size(80.dp)
                .align(Alignment.CenterHorizontally)
        )
        Text(
            text = stringResource(R.string.history_delete_event_title),
            modifier = Modifier
                .padding(top = 14.dp),
            color = colorResource(R.color.text_dark),
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = bodyText,
            modifier = Modifier
                .padding(top = 8.dp),
            color = colorResource(R.color.text_dark),
            fontSize = 15.sp,
        )
        VerticalSpacer(dp = 16.dp)
        // The radio rows appear only for a multi-day absence, so in the other case
        // deleteEntirePeriod cannot leave its initial true.
        if (multiDayAbsenceSelected) {
            // The whole row is clickable with no indication, so tapping the label selects this
            // option just like the radio button does, without a ripple. Each row remembers its own
            // interaction source.
            Row(
                modifier = Modifier
                    .height(32.dp)
                    .fillMaxWidth()
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) { deleteEntirePeriod = true },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Turning off minimum interactive size enforcement lets the RadioButton keep its
                // own size inside the 32dp row instead of being padded out to the minimum touch
                // target.
                CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
                    RadioButton(
                        selected = deleteEntirePeriod,
                        onClick = { deleteEntirePeriod = true },
                        colors = RadioButtonDefaults.colors(
                            selectedColor = colorResource(R.color.radio_selected),
                            unselectedColor = colorResource(R.color.radio_unselected)
                        )
                    )
                }
                Text(
                    text = stringResource(R.string.history_delete_absence_option_entire_period),
                    color = colorResource(R.color.text_dark)
                )
            }
            // This mirrors the first row but sets the flag to false, which means deleting only the
            // selected day.
            Row(
                modifier = Modifier
                    .height(32.dp)
                    .fillMaxWidth()
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) { deleteEntirePeriod = false },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
                    // Binding to the negated flag keeps exactly one of the two buttons selected at
                    // any time.
                    RadioButton(
                        selected = !deleteEntirePeriod,
                        onClick = { deleteEntirePeriod = false },
                        colors = RadioButtonDefaults.colors(
                            selectedColor = colorResource(R.color.radio_selected),
                            unselectedColor = colorResource(R.color.radio_unselected)
                        )
                    )
                }
                Text(
                    text = stringResource(R.string.history_delete_absence_option_this_day),
                    color = colorResource(R.color.text_dark)
                )
            }
        }
        VerticalSpacer(dp = 16.dp)
        // The row is aligned to the end of the column, so the actions sit at the dialog's trailing
        // edge.
        Row(
            modifier = Modifier.align(Alignment.End),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = stringResource(R.string.cancel).uppercase(),
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .clickable { onCancel() },
                color = colorResource(R.color.blue),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            // The flag is read when the click happens, so the callback gets whichever option is
            // selected at that moment.
            Text(
                text = stringResource(R.string.confirm).uppercase(),
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .clickable { onConfirm(deleteEntirePeriod) },
                color = colorResource(R.color.blue),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

@Preview
@Composable
fun AbsenceDeleteConfirmationViewPreview() {
    // Both dates come from DateTime.now(), so they fall on one day and the preview shows the
    // simple layout without the radio rows.
    AbsenceDeleteConfirmationView(DateTime.now(), DateTime.now(), {}, {})
}
