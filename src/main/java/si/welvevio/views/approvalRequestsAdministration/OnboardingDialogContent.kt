/*
 * Draws one page of the onboarding dialog, choosing the image, title and subtitle by the current
 * step that AdministrationFragment.onboardingStep reads from state. The main button advances
 * through OnboardingNextAction, which gets the same fragment and state. Step 0 shows a skip link
 * wired to SkipOnboardingAction, and any later step shows a row of progress dots.
 */
package si.welvevio.views.approvalRequestsAdministration

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import si.welvevio.R
import si.welvevio.views.common.compose.Buttons

@Composable
internal fun OnboardingDialogContent(
	images: List<Painter>,
	titles: List<String>,
	subtitles: List<String>,
	state: MutableState<Int>,
	fragment: AdministrationFragment,
) {
	Column(
		modifier = Modifier
			.background(colorResource(R.color.view_white_background))
			.padding(horizontal = 24.dp, vertical = 0.dp)
			.padding(bottom = 24.dp),
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start
	) {
		// Each of the three lists must hold an entry for every step value, or the indexing throws.
		// The step is read again for each element.
		Image(
			painter = images[AdministrationFragment.onboardingStep(state)],
			null,
			modifier = Modifier
				.size(200.dp)
				.align(
					Alignment.CenterHorizontally
				)
		)

		// minLines equals maxLines, so the title always takes two lines and the button stays in
		// place when the title length changes between steps.
		Text(
			text = titles[AdministrationFragment.onboardingStep(state)],
			modifier = Modifier.align(Alignment.CenterHorizontally),
			color = colorResource(R.color.text_dark),
			fontSize = 24.sp,
			fontWeight = FontWeight.Bold,
			maxLines = 2,
			minLines = 2
		)

		// The three fixed lines keep the height steady for the same reason.
		Text(
			text = subtitles[AdministrationFragment.onboardingStep(state)],
			color = colorResource(R.color.text_dark),
			fontSize = 13.sp,
			maxLines = 3,
			minLines = 3
		)

		Spacer(Modifier.height(16.dp))

		// Step 0 labels the button "start", step 4 labels it "close", and every other step labels
		// it "next".
		val buttonText = when (AdministrationFragment.onboardingStep(state)) {
			0 -> stringResource(R.string.requests_administration_onboarding_button_start)
			4 -> stringResource(R.string.requests_administration_onboarding_button_close)
			else -> stringResource(R.string.requests_administration_onboarding_button_next)
		}

		// A new action object is built on each recomposition and captures the fragment and the
		// step state.
		Buttons.MainButton(
			buttonText,
			Modifier
				.align(Alignment.CenterHorizontally)
				.width(160.dp),
			onClick = OnboardingNextAction(fragment, state)
		)

		Spacer(Modifier.height(24.dp))

		// On the first step a skip link replaces the dots.
		if (AdministrationFragment.onboardingStep(state) == 0) {
			Text(
				text = stringResource(R.string.requests_administration_onboarding_button_skip),
				modifier = Modifier
					.align(Alignment.CenterHorizontally)
					.clickable(onClick = SkipOnboardingAction(fragment)),
				color = colorResource(R.color.blue),
				fontSize = 15.sp
			)
		} else {
			// Step indicator: one dot per step after the first, filled up to the current step
			Row(
				modifier = Modifier.align(Alignment.CenterHorizontally),
				horizontalArrangement = Arrangement.spacedBy(16.dp),
				verticalAlignment = Alignment.Top,
			) {
				// Draws four dots, for i = 1 to 4. At step 2, dots 1 and 2 are blue and dots 3 and
				// 4 are grey.
				for (i in 1..<5) {
					Box(
						modifier = Modifier
							.size(8.dp)
							.clip(CircleShape)
							.background(if (i <= AdministrationFragment.onboardingStep(state)) colorResource(R.color.blue) else colorResource(
								R.color.grey400
							))
					)
				}
			}
		}
	}
}
