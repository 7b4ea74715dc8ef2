/*
 * Shows an overlay that holds either a loading layout or an empty/error panel, or hides itself
 * entirely. Each show method makes the overlay visible and switches the two inner layouts so that
 * only one of them appears. The error state is the empty state with a fixed title and image.
 * Tapping the overlay goes back to loading and calls onRetry, but only when onRetry is set.
 */
package si.welvevio.views.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.core.view.isVisible
import si.welvevio.R
import si.welvevio.databinding.ViewUiStateBinding
import si.welvevio.models.local.Error

class UIStateView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttrs: Int = 0,
) : FrameLayout(context, attributeSet, defStyleAttrs) {

    private val binding: ViewUiStateBinding =
        ViewUiStateBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * When this is null, taps leave the view in whatever state it is showing.
     */
    var onRetry: (() -> Unit)? = null

    init {
        setOnClickListener {
            viewClicked()
        }
    }

    fun hide() {
        isVisible = false
    }

    fun showLoadingState() {
        isVisible = true
        binding.emptyStateLayout.isVisible = false
        binding.loadingStateLayout.isVisible = true
    }

    fun showErrorState(error: Error?) {
        showEmptyState(
            context.getString(R.string.oops),
            error?.prettyErrorMessage(),
            R.drawable.ic_no_connection
        )
    }

    /**
     * Each null argument hides its own child, so showEmptyState(null, "x", null) shows only the
     * subtitle; the previous image stays set but hidden.
     */
    fun showEmptyState(title: String?, subtitle: String?, @DrawableRes imageResId: Int?) {
        isVisible = true
        binding.emptyStateLayout.isVisible = true
        binding.loadingStateLayout.isVisible = false
        imageResId?.let {
            binding.stateIndicatorImageView.setImageResource(it)
        }
        binding.stateIndicatorImageView.isVisible = imageResId != null
        binding.titleTextView.text = title
        binding.titleTextView.isVisible = title != null
        binding.subtitleTextView.text = subtitle
        binding.subtitleTextView.isVisible = subtitle != null
    }

    fun hideRetryText() {
        binding.retryTextView.isVisible = false
    }

    private fun viewClicked() {
        onRetry?.let {
            // Switches to loading before invoking the callback, so the callback can then replace
            // it with the outcome.
            showLoadingState()
            it.invoke()
        }
    }
}
