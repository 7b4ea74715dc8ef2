/*
 * Two Compose buttons sharing one look: 44 dp tall with elevation off. MainButton shows text only,
 * while ImageButton lays out an icon and an optional label in a row 8 dp apart. The colours are
 * passed both to buttonColors and to the Text or Icon directly, so the given colours are the ones
 * drawn.
 */
package si.welvevio.views.common.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import si.welvevio.R

/**
 * The app's Compose buttons, drawn like the view Button: filled, 4 dp corners, 16 sp text. Without
 * colours given, MainButton is a primary button and ImageButton shows secondary content.
 */
object Buttons {

    @Composable
    fun MainButton(
        text: String,
        modifier: Modifier = Modifier,
        backgroundColor: Color = colorResource(R.color.button_primary_background),
        textColor: Color = colorResource(R.color.button_primary_content),
        onClick: () -> Unit,
    ) {
        // elevation = null removes the shadow and its pressed animation.
        Button(
            onClick = onClick,
            modifier = modifier.height(44.dp),
            shape = RoundedCornerShape(4.dp),
            colors = ButtonDefaults.buttonColors(backgroundColor = backgroundColor, contentColor = textColor),
            elevation = null,
        ) {
            // An explicit color on Text takes precedence over the content colour the Button
            // provides, so the text keeps textColor whether the button is enabled or not.
            Text(text = text, color = textColor, fontSize = 16.sp)
        }
    }

    /**
     * An icon with an optional label after it. The label, or else contentDescription, is what
     * screen readers announce for the icon.
     */
    @Composable
    fun ImageButton(
        icon: Painter,
        text: String? = null,
        backgroundColor: Color,
        contentColor: Color = colorResource(R.color.button_secondary_content),
        modifier: Modifier = Modifier,
        contentDescription: String? = text,
        onClick: () -> Unit,
    ) {
        // backgroundColor is the only colour without a default, so every call must give it.
        Button(
            onClick = onClick,
            modifier = modifier.height(44.dp),
            shape = RoundedCornerShape(4.dp),
            colors = ButtonDefaults.buttonColors(backgroundColor = backgroundColor, contentColor = contentColor),
            elevation = null,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // For example, ImageButton(icon, "Delete", ...) gives the icon no description and
                // lets the label announce Delete. ImageButton(icon, contentDescription = "Delete",
                // ...) announces it from the icon instead.
                Icon(
                    painter = icon,
                    contentDescription = if (text == null) contentDescription else null,
                    modifier = Modifier.height(20.dp),
                    tint = contentColor,
                )
                if (text != null) {
                    Text(text = text, color = contentColor, fontSize = 16.sp)
                }
            }
        }
    }
}
