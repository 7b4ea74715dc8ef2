/*
 * Renders a design-time preview that stacks the main button above an icon button with a background
 * colour, so both styles can be compared in the IDE preview pane; every click handler is an empty
 * lambda.
 */
package si.welvevio.views.common.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import si.welvevio.R

@Preview
@Composable
private fun MainButtonPreview() {
    // The 10 dp gap keeps the two buttons visibly apart in the preview.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
        Buttons.MainButton("Test", Modifier, onClick = {})
        Buttons.ImageButton(
            icon = painterResource(id = R.drawable.ic_thumbs_up),
            text = "Test",
            backgroundColor = colorResource(id = R.color.grey150),
            onClick = {}
        )
    }
}
