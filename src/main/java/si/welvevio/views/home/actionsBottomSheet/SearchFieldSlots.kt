/*
 * Holds the placeholder and leading-icon slots of a search field as properties. Each composable
 * lambda is created once, when the object is first used, and every caller shares the same
 * instance.
 */
package si.welvevio.views.home.actionsBottomSheet

import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import si.welvevio.R

/**
 * The placeholder uses the light text colour and the icon the dark one, so the hint reads fainter
 * than the icon.
 */
internal object SearchFieldSlots {
    /**
     * Label using the toolbar search string in the light text colour.
     */
    val placeholder: @Composable () -> Unit = {
        Text(
            stringResource(id = R.string.navigation_toolbar_search),
            color = colorResource(id = R.color.text_light)
        )
    }
    /**
     * Search icon with a null content description, so accessibility services treat it as
     * decorative.
     */
    val leadingIcon: @Composable () -> Unit = {
        Icon(
            painterResource(id = R.drawable.ic_search),
            null,
            tint = colorResource(id = R.color.text_dark)
        )
    }
}
