/*
 * Settings-screen rows built in Jetpack Compose. Each row is a fixed-height, full-width card
 * holding a label on the left and a trailing control on the right: a chevron, a toggle switch, a
 * value text or a check mark. A weighted Spacer pushes the trailing control to the end. No row
 * holds state of its own: the caller passes the current value in and receives changes through a
 * callback, then recomposes the row with the new value.
 */
package si.welvevio.views.common.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import si.welvevio.R
import si.welvevio.extensions.decorateCardBackground

object SettingButton {

    @Composable
    fun Action(
        name: String,
        showGearIcon: Boolean = true,
        onClick: () -> Unit,
    ) {
        // The click modifier comes before the card decoration and padding, so the whole 44dp card
        // is the tap target. The fixed 44dp height minus 10dp padding on top and bottom leaves
        // 24dp for content, which is the size of the chevron icon.
        Box(
            Modifier
                .fillMaxWidth()
                .height(44.dp)
                .clickable(onClick = onClick)
                .decorateCardBackground()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With the gear hidden, the label loses its 12dp start padding, so the text sits
                // flush with the card's inner edge.
                if (showGearIcon) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_setting),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        colorFilter = ColorFilter.tint(colorResource(id = R.color.black))
                    )
                }

                Text(
                    text = name,
                    modifier = Modifier.padding(start = if (showGearIcon) 12.dp else 0.dp),
                    color = colorResource(id = R.color.text_dark),
                    fontSize = 16.sp
                )

                // A weight of 1f makes this Spacer take all the width the label leaves free, which
                // pushes the chevron to the right edge.
                Spacer(Modifier.weight(1f))

                Image(
                    painter = painterResource(id = R.drawable.ic_right),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    colorFilter = ColorFilter.tint(colorResource(id = R.color.text_light))
                )
            }

        }
    }

    @Composable
    fun Switch(
        name: String,
        isChecked: Boolean,
        onToggle: (Boolean) -> Unit
    ) {
        // This Box has no clickable modifier, so tapping the label does nothing and only the
        // Switch itself toggles.
        Box(
            Modifier
                .fillMaxWidth()
                .height(44.dp)
                .decorateCardBackground()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = name,
                    color = colorResource(id = R.color.text_dark),
                    fontSize = 16.sp
                )

                Spacer(Modifier.weight(1f))

                // Only the checked thumb and track colors are overridden; the unchecked colors
                // stay at the SwitchDefaults values.
                Switch(
                    checked = isChecked,
                    onCheckedChange = onToggle,
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = colorResource(id = R.color.blue_dark),
                        checkedTrackColor = colorResource(id = R.color.blue),
                    )
                )
            }
        }
    }

    @Composable
    fun Value(
        name: String,
        value: String,
        onClick: () -> Unit,
        enabled: Boolean = true
    ) {
        // When enabled is false, the click is ignored and the alpha modifier fades the content
        // drawn inside the padding to 40% opacity.
        Box(
            Modifier
                .fillMaxWidth()
                .height(44.dp)
                .clickable(enabled = enabled, onClick = onClick)
                .decorateCardBackground()
                .padding(horizontal = 16.dp, vertical = 10.dp)
                .alpha(if (enabled) 1f else 0.4f),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = name,
                    color = colorResource(id = R.color.text_dark),
                    fontSize = 16.sp
                )

                Spacer(Modifier.weight(1f))

                Text(
                    text = value,
                    color = colorResource(id = R.color.text_dark),
                    fontSize = 16.sp
                )
            }

        }
    }

    @Composable
    fun CheckBox(
        name: String,
        isChecked: Boolean,
        onToggle: (Boolean) -> Unit,
        enabled: Boolean = true
    ) {
        // A tap sends the inverse of the current value to onToggle and changes nothing locally.
        // The box stays checked or unchecked until the caller recomposes it with a new isChecked.
        val buttonModifier = Modifier
            .fillMaxWidth()
            .height(44.dp)
            .clickable(enabled = enabled) { onToggle(!isChecked) }

        // The highlighted border appears only when the row is both checked and enabled. A checked
        // but disabled row falls back to the normal card border.
        val borderColor = if (isChecked && enabled) colorResource(id = R.color.blue_dark) else colorResource(id = R.color.card_border)
        Box(
            buttonModifier
                .decorateCardBackground(borderColor)
                .padding(horizontal = 16.dp, vertical = 10.dp)
                .alpha(if (enabled) 1f else 0.4f),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The text color follows isChecked alone, so a disabled but checked row still
                // shows blue text, faded only by the alpha modifier.
                val textColor = if (isChecked) {
                    colorResource(id = R.color.blue_dark)
                } else {
                    colorResource(id = R.color.text_dark)
                }
                // The label takes 90% of the row width, which leaves room for the 16dp indicator.
                // A long name is cut with an ellipsis instead of pushing the indicator out of the
                // row.
                Text(
                    text = name,
                    modifier = Modifier.fillMaxWidth(0.9f),
                    color = textColor,
                    fontSize = 16.sp,
                    overflow = TextOverflow.Ellipsis
                )

                Spacer(Modifier.weight(1f))

                if (isChecked) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_checkmark_circled),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp, 16.dp)
                    )
                } else {
                    val context = LocalContext.current
                    val density = LocalDensity.current

                    // The 16dp size is turned into whole pixels for the bitmap. For example, at a
                    // density of 2.0 both values come out as 32px.
                    val (widthPx, heightPx) = with(density) {
                        16.dp.roundToPx() to 16.dp.roundToPx()
                    }

                    // The remember call has no keys, so the bitmap is built only the first time
                    // this branch composes. A later density change does not rebuild it. Checking
                    // the box removes this branch from the composition, so the bitmap is built
                    // again the next time the box is unchecked.
                    val drawable = remember {
                        // The non-null assertion throws if the drawable cannot be loaded, and that
                        // crash happens during composition.
                        ContextCompat.getDrawable(context, R.drawable.drawable_circle_outline)!!
                            .toBitmap(widthPx, heightPx)
                            .asImageBitmap()
                    }

                    Image(
                        bitmap = drawable,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp, 16.dp)
                    )
                }
            }
        }
    }
}
