/*
 * Holds three composable lambdas for the details top bar: an empty centred title, a black back
 * arrow and a black delete icon. Each is built through composableLambdaInstance as the object
 * loads. The properties are var, so code in this package can replace them.
 */
package si.welvevio.views.approvalRequestDetails

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import si.welvevio.R

/**
 * Each lambda here is created once when the object loads, so every caller that references it
 * shares the same instance.
 */
internal object ComposableSingletonsApprovalRequestDetailsActivity {

	// Empty, centered title text
	internal var emptyTitle: @Composable () -> Unit = composableLambdaInstance(-1061678690, false) @Composable {
		// fillMaxWidth gives TextAlign.Center the full width to center within; without it the box
		// wraps its content and centering has no visible effect.
		Text(text = "", modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
	} as @Composable () -> Unit

	// Back navigation icon
	internal var backIcon: @Composable () -> Unit = composableLambdaInstance(1671620605, false) @Composable {
		// contentDescription is null, so screen readers get no label from the icon itself.
		Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = null, tint = colorResource(R.color.black))
	} as @Composable () -> Unit

	// Delete action icon
	internal var deleteIcon: @Composable () -> Unit = composableLambdaInstance(-570542925, false) @Composable {
		// Both icons take their tint from R.color.black rather than from the theme. The 64 dp
		// width here is the same width that topBarActions reserves with a spacer when delete is
		// hidden.
		Icon(painter = painterResource(R.drawable.ic_delete), contentDescription = null, modifier = Modifier.width(64.dp), tint = colorResource(R.color.black))
	} as @Composable () -> Unit
}
