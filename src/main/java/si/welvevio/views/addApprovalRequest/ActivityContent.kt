package si.welvevio.views.addApprovalRequest

import androidx.compose.runtime.Composable

/**
 * Pomožna composable, ki samo kliče MainView.
 */
@Composable
fun AddApprovalRequestActivity.ActivityContent(activity: AddApprovalRequestActivity) {
    // Only delegates to the MainView of the passed activity.
    activity.MainView()
}
