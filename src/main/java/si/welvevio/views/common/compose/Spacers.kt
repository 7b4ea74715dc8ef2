/*
 * Two composables insert an empty Spacer of a given size, one fixing only its height and the other
 * only its width.
 */
package si.welvevio.views.common.compose

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

@Composable
fun VerticalSpacer(dp: Dp) {
  Spacer(Modifier.height(dp))
}

@Composable
fun HorizontalSpacer(dp: Dp) {
  Spacer(Modifier.width(dp))
}
