/*
 * Holds two composable lambdas as fields of a single object, so the screen can reuse them. One is
 * the confirm button label, drawn in white inside a RowScope. The other is the server address
 * placeholder text, drawn in the light text color. Both take their text from string resources.
 */
package si.welvevio.views.apiUrlConfigurator

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import si.welvevio.R

object ComposableSingletonsApiUrlConfigActivity {
    // Label of the confirm button
    internal val confirmButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.api_url_config_view_confirm_button),
            color = Color.White
        )
    }

    // Placeholder of the server address field
    internal val serverAddressPlaceholder: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.api_url_config_view_server_address_hint),
            color = colorResource(R.color.text_light)
        )
    }
}
