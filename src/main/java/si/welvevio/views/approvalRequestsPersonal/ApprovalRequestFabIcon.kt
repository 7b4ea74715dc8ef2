/*
 * A composable lambda that draws the filled Add icon tinted with the fab_icon colour; with a null
 * contentDescription the icon gives accessibility services no label.
 */
package si.welvevio.views.approvalRequestsPersonal

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource

import si.welvevio.R

internal val ApprovalRequestFabIcon = @Composable {
    Icon(
        imageVector = Icons.Filled.Add,
        contentDescription = null,
        tint = colorResource(id = R.color.fab_icon)
    )
}
