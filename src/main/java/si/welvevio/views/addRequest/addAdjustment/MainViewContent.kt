/*
 * Wraps the fragment's MainView composable as a content lambda for Compose.
 */
package si.welvevio.views.addRequest.addAdjustment

import androidx.compose.runtime.Composable

private class MainViewContent(private val fragment: AddAdjustmentFragment) {
    val content: @Composable () -> Unit = {
        fragment.MainView();
    }
}
