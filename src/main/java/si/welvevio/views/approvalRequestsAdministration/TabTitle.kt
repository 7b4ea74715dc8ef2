/*
 * Renders a tab label from the view type's string resource, upper-cased, in medium 14 sp dark
 * text.
 */
package si.welvevio.views.approvalRequestsAdministration

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import java.util.Locale

// Upper-case title of a tab
@Composable
internal fun ColumnScope.TabTitle(tab: AdministrationViewType) {
    // Locale.ROOT makes the upper-casing the same in every device locale; for example, a Turkish
    // locale does not turn i into a dotted capital I.
    Text(
        text = stringResource(tab.titleStringRes).uppercase(Locale.ROOT),
        color = colorResource(si.welvevio.R.color.text_dark),
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium
    )
}
