/*
 * Compose modifiers for the card look, a rounded background with a 1 dp border, and for click
 * handling that shows no ripple.
 */
package si.welvevio.extensions

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp

import si.welvevio.R

@Composable
fun Modifier.decorateCardBackground(borderColor: Color = colorResource(R.color.card_border)) : Modifier {
    // composed lets colorResource be read in composition for each element that uses the modifier;
    // the shared shape keeps the background and border corners aligned.
    return composed {
        val cornerShape = RoundedCornerShape(
            4.dp
        )
        background(
            color = colorResource(R.color.card_background),
            shape = cornerShape
        )
            .border(
                width = 1.dp,
                color = borderColor,
                shape = cornerShape
            )
    }
}

fun Modifier.noRippleClickable(onClick: () -> Unit) : Modifier {
    return composed {
        // remember keeps the same interaction source across recompositions, and a null indication
        // removes the ripple while the click stays active.
        val interactionSource = remember { MutableInteractionSource() }
        clickable(
            indication = null,
            interactionSource = interactionSource,
            onClick = { onClick() }
        )
    }
}
