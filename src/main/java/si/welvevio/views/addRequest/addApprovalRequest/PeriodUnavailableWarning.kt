/*
 * Draws the warning card shown when a new absence period is unavailable: a tinted icon, a bold
 * title, one bullet row per reason, then a semi-bold description. Everything shares one warning
 * text color on a rounded warning background. The caller passes ready-made reason strings; with an
 * empty list, the two 16 dp spacers sit back to back.
 */
package si.welvevio.views.addRequest.addApprovalRequest

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import si.welvevio.R
import si.welvevio.views.common.compose.HorizontalSpacer
import si.welvevio.views.common.compose.VerticalSpacer

@Composable
fun PeriodUnavailableWarning(reasons: List<String>) {
    val textColor = colorResource(id = R.color.clock_warning_text_expanded)
    // Modifier order matters here. Clip comes before background so the fill gets the 4 dp rounded
    // corners. Padding comes after background so the 16 dp inset stays inside the colored area.
    Column(Modifier
        .clip(RoundedCornerShape(4.dp))
        .fillMaxWidth()
        .background((colorResource(id = R.color.clock_warning_background_expanded)))
        .padding(16.dp),
        Arrangement.Top,
        Alignment.CenterHorizontally
    ) {
        // The icon is decorative, so it has no content description; tinting it with the text color
        // keeps icon and text matching.
        Image(painterResource(id = R.drawable.ic_warning),
            contentDescription = null,
            Modifier.size(20.dp),
            colorFilter = ColorFilter.tint(textColor))
        Text(text = stringResource(id = R.string.absence_new_period_unavailable_title),
            fontSize = 15.sp,
            color = textColor,
            fontWeight = FontWeight.Bold)

        VerticalSpacer(dp = 16.dp)

        reasons.forEach { reason ->
            Row(Modifier
                .fillMaxWidth()
                .padding(start = 16.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // Padding comes before size, so the box is 5 dp wide and 13 dp tall, while clip
                // and background paint only the 5 dp square as a circle. The 8 dp offset lowers
                // the dot toward the first line of text.
                Box(Modifier
                    .padding(top = 8.dp)
                    .size(5.dp)
                    .clip(CircleShape)
                    .background(textColor)
                )
                HorizontalSpacer(dp = 8.dp)
                // A reason may contain line breaks, as the preview shows; with Top alignment the
                // dot stays beside the first line.
                Text(text = reason, fontSize = 15.sp, color = textColor)
            }
        }

        VerticalSpacer(dp = 16.dp)

        Text(text = stringResource(id = R.string.absence_new_period_unavailable_description),
            fontSize = 15.sp,
            color = textColor,
            fontWeight = FontWeight.SemiBold)
    }
}

@Preview
@Composable
fun Preview() {
    // Sample data with one two-line reason and one single-line reason.
    PeriodUnavailableWarning(reasons = listOf("1.2.2022 - 24.2.2022\n(Annual leave)", "3.2.2022 (Non-paid leave)"))
}
