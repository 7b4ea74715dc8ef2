/*
 * Holds one composable lambda that draws the login fallback button's label as white text, taken
 * from a string resource, for use inside a button's row content.
 */
package si.welvevio.views.loginFallback

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import si.welvevio.R

object ComposableSingletonsLoginFallbackActivity {
    // Content of the login button
    @JvmField
    var loginButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.login_fallback_view_button_login),
            color = Color.White,
        )
    }
}
