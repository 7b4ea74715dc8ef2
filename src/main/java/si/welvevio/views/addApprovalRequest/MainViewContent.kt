/*
 * Renders the add-approval-request form body or a centred progress spinner, depending on the
 * loading state. When not loading, a scrollable column stacks the definition, date, days, optional
 * value, optional time and comment sections, then a confirm button whose click handler comes from
 * mainViewConfirmClick. Which optional sections appear depends on flags in
 * settings.value.definition, and a null definition hides both optional sections.
 */
package si.welvevio.views.addApprovalRequest

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import si.welvevio.R
import si.welvevio.views.common.compose.Buttons

/**
 * Vsebina MainView-a glede na stanje (loading/normal).
 */
@Composable
fun AddApprovalRequestActivity.MainViewContent(
    padding: PaddingValues,
    activity: AddApprovalRequestActivity,
    isLoading: androidx.compose.runtime.State<Boolean>,
    settings: androidx.compose.runtime.State<ApprovalRequestSettings>
) {
    // Reading isLoading.value and settings.value inside this composable makes it recompose
    // whenever either state changes.
    if (!isLoading.value) {
        androidx.compose.foundation.layout.Column(
            modifier = androidx.compose.ui.Modifier
                .fillMaxHeight()
                .padding(padding)
                .padding(horizontal = 16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(25.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Definicija
            activity.DefinitionSections()

            // Datumi
            activity.DateSection()

            // Dnevi
            activity.DaysSection()

            // Vrednost
            if (
                settings.value.definition?.timeValueRequired == true
            ) {
                // ValueSection is shown once if either timeValueRequired or numericValueRequired
                // is true.
                activity.ValueSection()
            } else if (
                settings.value.definition?.numericValueRequired == true
            ) {
                activity.ValueSection()
            }

            // Čas
            if (
                settings.value.definition?.startTimeParameterRequired == true
            ) {
                // The end-time flag is only passed when a start time is required. Otherwise no
                // time section appears at all, whatever the end-time flag says.
                activity.TimeSection(settings.value.definition?.endTimeParameterRequired == true)
            }

            // Komentar
            activity.CommentSection()

            // The button spans 60% of the column width and is centred, while the other sections
            // stay start-aligned.
            val modifier = Modifier
                .fillMaxWidth(0.6f)
                .align(Alignment.CenterHorizontally)

            // Potrdi gumb
            Buttons.MainButton(
                stringResource(R.string.add_adjustment_view_confirm_button),
                modifier,
                onClick = activity.mainViewConfirmClick(activity)
            )

            // With the 25 dp spacedBy gap before it, this 20 dp spacer leaves 45 dp below the
            // button at the end of the scroll.
            androidx.compose.foundation.layout.Spacer(
                modifier = androidx.compose.ui.Modifier.height(20.dp)
            )
        }
    } else {
        androidx.compose.foundation.layout.Box(
            contentAlignment = Alignment.Center,
            modifier = androidx.compose.ui.Modifier.fillMaxSize()
        ) {
            androidx.compose.material.CircularProgressIndicator(
                color = androidx.compose.ui.res.colorResource(
                    id = R.color.blue_dark
                )
            )
        }
    }
}
