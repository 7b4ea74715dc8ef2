/*
 * Wraps the view-based UIStateView so a Compose screen can show a loading, error or empty state,
 * centered in a full-size padded box. Each time the display inputs change, the update lambda shows
 * exactly one state; retry taps travel back through the remembered callback.
 */
package si.welvevio.views.common.compose

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import si.welvevio.R
import si.welvevio.models.local.Error
import si.welvevio.views.common.UIStateView

@Composable
fun UIStateView(
    isLoading: Boolean,
    error: Error?,
    emptyTitle: String? = null,
    emptyDescription: String? = null,
    image: Int = R.drawable.ic_empty_state,
    onRetry: () -> Unit
) {
    // The view is made once; it calls the latest onRetry the parent passed.
    val currentOnRetry = rememberUpdatedState(onRetry)
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        contentAlignment = Alignment.Center
    ) {
        // The update lambda is rebuilt only when one of its five keyed inputs changes.
        AndroidView(
            factory = remember(onRetry) {
                { context: Context ->
                    UIStateView(context).apply {
                        // Reading value when tapped, not when the view is built, lets a later
                        // onRetry reach the existing view.
                        this.onRetry = { currentOnRetry.value() }
                    }
                }
            },
            update = remember(isLoading, error, emptyTitle, emptyDescription, image) {
                { stateView: UIStateView ->
                    // Loading takes precedence over error, error over empty
                    when {
                        // With isLoading true and an error set, loading shows; the error appears
                        // once loading turns false.
                        isLoading -> stateView.showLoadingState()
                        error != null -> stateView.showErrorState(error)
                        else -> stateView.showEmptyState(emptyTitle, emptyDescription, image)
                    }
                }
            }
        )
    }
}
