/*
 * Builds a flat top app bar with a centered title and a navigation icon, with a divider drawn
 * directly beneath it. Both click callbacks are optional; when either is null, tapping the title
 * or the icon does nothing. The bar applies the status bar insets so its content sits below the
 * system status bar.
 */
package si.welvevio.views.common.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBars
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import si.welvevio.R
import si.welvevio.extensions.noRippleClickable

@Composable
fun Toolbar(
    title: String,
    backIconSrc: ImageVector = Icons.Filled.ArrowBack,
    onNavigationClick: (() -> Unit)? = null,
    onTitleClick: (() -> Unit)? = null,
) {
  Column {
    TopAppBar(
        title = {
          Text(
              text = title,
              modifier = Modifier.fillMaxWidth().noRippleClickable { onTitleClick?.invoke() },
              color = colorResource(R.color.text_black),
              textAlign = TextAlign.Center)
        },
        windowInsets = WindowInsets.statusBars,
        navigationIcon = {
          IconButton(onClick = { onNavigationClick?.invoke() }) {
            Icon(imageVector = backIconSrc, contentDescription = null, tint = colorResource(R.color.black))
          }
        },
        actions = {},
        backgroundColor = colorResource(R.color.toolbar),
        elevation = 0.dp)

    WelvevioDivider()
  }
}
