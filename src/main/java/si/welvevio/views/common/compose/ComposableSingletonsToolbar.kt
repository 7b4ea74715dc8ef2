/*
 * Holds one composable lambda for app bar rows that adds fixed horizontal space, kept in an object
 * so every caller shares the same instance.
 */
package si.welvevio.views.common.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsToolbar {
    // Fixed-width spacer placed in the top app bar row.
    internal val appBarSpacer: @Composable RowScope.() -> Unit = {
        Spacer(Modifier.width(64.dp))
    }
}
