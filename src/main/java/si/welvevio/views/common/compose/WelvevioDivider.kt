/*
 * Draws a Material divider in the app's divider color at 0.5 dp thick, letting callers pass a
 * modifier for size or padding.
 */
package si.welvevio.views.common.compose

import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import si.welvevio.R

@Composable
fun WelvevioDivider(modifier: Modifier = Modifier) {
  Divider(
      modifier = modifier,
      color = colorResource(R.color.divider),
      thickness = 0.5.dp,
  )
}
