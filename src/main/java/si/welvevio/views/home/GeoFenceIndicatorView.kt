/*
 * Shows where the user will clock from: the chosen clocking point, an address looked up from the
 * GPS location, a loading state, or a grey or red empty state. Every data and flag setter calls
 * updateUi, which cancels any address lookup still running and picks one of these renderers. setUp
 * should run first, because it loads the loading and empty texts. Both setUp and reset start a
 * 15-second timer that ends the loading state and tells onLoadingStateChange. The timer is
 * cancelled when the view is detached.
 */
package si.welvevio.views.home

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.location.Location
import android.os.Handler
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import si.welvevio.R
import si.welvevio.databinding.ViewGeoFenceIndicatorBinding
import si.welvevio.extensions.getAddressName
import si.welvevio.extensions.setTint
import si.welvevio.helpers.BuildFlavor
import si.welvevio.helpers.viewScope
import si.welvevio.models.api.ClockingPoint
import android.widget.LinearLayout

class GeoFenceIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private var loadingText: String? = null
    private var emptyText: String? = null

    private val binding: ViewGeoFenceIndicatorBinding = ViewGeoFenceIndicatorBinding.inflate(LayoutInflater.from(context), this, true)

    var onLoadingStateChange: (() -> Unit)? = null
    /**
     * Starts true, so missing data shows the loading state until the timer ends. Assigning it from
     * outside does not redraw the view.
     */
    var isInLoadingState: Boolean = true
    private val loadingHandler = Handler()
    private var addressLookup: Job? = null
    /**
     * Runs 15 seconds after startLoadingTimer. It redraws so that the loading branch falls through
     * to the empty state, and it calls the listener only while the view is attached.
     */
    private val loadingRunnable = Runnable {
        isInLoadingState = false
        updateUi()
        if (isAttachedToWindow) onLoadingStateChange?.invoke()
    }

    init {
        binding.selectionIndicatorImageView.setColorFilter(ContextCompat.getColor(context, R.color.blue), PorterDuff.Mode.SRC_IN)
    }

    override fun onDetachedFromWindow() {
        stopLoadingTimer()
        super.onDetachedFromWindow()
    }

    var gpsLocation: Location? = null
        set(value) {
            field = value
            updateUi()
        }

    var clockingPoints: List<ClockingPoint>? = null
        set(value) {
            field = value
            updateUi()
        }

    var selectedClockingPoint: ClockingPoint? = null
        set(value) {
            field = value
            updateUi()
        }

    var locationRequired: Boolean = false
        set(value) {
            field = value
            updateUi()
        }

    var clockingPointRequired: Boolean = false
        set(value) {
            field = value
            updateUi()
        }

    var hasLocationAbility: Boolean = false
        set(value) {
            field = value
            updateUi()
        }

    private fun updateUi() {
        // A lookup still running would write a GPS address over what is drawn now.
        addressLookup?.cancel()
        if (hasLocationAbility) {
            // The order of the branches decides the result. With locationRequired false and no
            // points, the empty state wins even when a GPS location is known. With
            // clockingPointRequired true and no points, the view shows loading until the timer
            // ends, then empty.
            when {
                (!locationRequired && clockingPoints.isNullOrEmpty()) -> showEmptyState()
                !clockingPoints.isNullOrEmpty() -> showClockingPoint()
                gpsLocation != null && !clockingPointRequired -> showGpsLocation()
                isInLoadingState -> showLoadingState()
                else -> showEmptyState()
            }
        } else {
            showEmptyState()
        }
    }

    private fun showClockingPoint() {
        // A selected point comes before the first listed one. If both are null, the method returns
        // and leaves the previous drawing in place.
        val clockingPoint = selectedClockingPoint ?: clockingPoints?.firstOrNull() ?: return

        val colorSpan = SpannableString(clockingPoint.name)
        colorSpan.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue)), 0, colorSpan.length, 0)
        colorSpan.setSpan(StyleSpan(Typeface.BOLD), 0, colorSpan.length, 0)
        text(colorSpan)
        // Shown again if an empty state hid it.
        visibility = VISIBLE

        binding.stateIndicatorImageView?.apply {
            setImageResource(R.drawable.ic_geo_fence_success)
            setTint(R.color.blue)
        }

        // The blue selection marker appears only when there is more than one point to choose from.
        showMultipleSelectionIndicator((clockingPoints?.size ?: 0) > 1)
    }

    private fun showGpsLocation() {
        // Resolve the address off the main thread, then show it on the main thread unless the next
        // updateUi cancelled it
        addressLookup = viewScope.launch(Dispatchers.IO) {
            // The address falls back to the unknown string. The "/" below is used only when that
            // string is also null.
            val locationName = gpsLocation?.getAddressName() ?: context?.getString(R.string.unknown)
            withContext(Dispatchers.Main) {
                visibility = VISIBLE
                showMultipleSelectionIndicator(false)
                text(locationName ?: "/")
                binding.stateIndicatorImageView?.apply {
                    setImageResource(R.drawable.ic_geo_fence_gps)
                    setTint(R.color.black)
                }
            }
        }
    }

    private fun showLoadingState() {
        showMultipleSelectionIndicator(false)
        binding.stateIndicatorImageView?.apply {
            setImageResource(R.drawable.ic_geo_fence_loading)
            setTint(R.color.black)
        }
        // Before setUp, loadingText is null and the previous text stays on screen.
        loadingText?.let { text(it) }
    }

    private fun showEmptyState() {
        // When BuildFlavor.isTimeAndSpace() is true and nothing is required, the view is hidden
        // instead of showing an empty message.
        if (BuildFlavor.isTimeAndSpace() && !locationRequired && !clockingPointRequired) {
            visibility = GONE
            return
        }

        // The tint is grey when nothing is required and red otherwise. The icon depends only on
        // locationRequired.
        val colorScheme = if (!locationRequired && !clockingPointRequired) R.color.grey600 else R.color.red
        showMultipleSelectionIndicator(false)
        binding.stateIndicatorImageView?.apply {
            setImageResource(if (locationRequired) R.drawable.ic_geo_fence_unauthorised else R.drawable.ic_no_location)
            setTint(colorScheme)
        }
        emptyText?.let { text(it, colorScheme) }
    }

    private fun text(text: CharSequence, textColor: Int = R.color.text_dark) {
        binding.textView?.apply {
            setTextColor(ContextCompat.getColor(context, textColor))
            setText(text)
        }
    }

    internal fun showMultipleSelectionIndicator(visible: Boolean) {
        binding.selectionIndicatorImageView.visibility = if (visible) VISIBLE else GONE
        // The background takes a blue tint while the selection marker shows and a transparent tint
        // otherwise.
        binding.locationLayout.background.setColorFilter(ContextCompat.getColor(context,
            if (visible) R.color.blue else R.color.transparent),
            PorterDuff.Mode.SRC_IN)
    }

    private fun startLoadingTimer() {
        // Removing the pending runnable first means repeated calls restart the full 15 seconds
        // instead of stacking timers.
        stopLoadingTimer()
        isInLoadingState = true
        onLoadingStateChange?.invoke()
        loadingHandler.postDelayed(loadingRunnable, 15000)
    }

    private fun stopLoadingTimer() {
        loadingHandler.removeCallbacks(loadingRunnable)
    }

    fun setUp(
        loadingStateStringRes: Int,
        emptyStateStringRes: Int,
        locationRequired: Boolean,
        clockingPointRequired: Boolean,
        hasLocationAbility: Boolean
    ) {
        loadingText = context?.getString(loadingStateStringRes)
        emptyText = context?.getString(emptyStateStringRes)
        // Each of these assignments already redraws through its setter. The final updateUi redraws
        // after startLoadingTimer has set isInLoadingState back to true.
        this.locationRequired = locationRequired
        this.clockingPointRequired = clockingPointRequired
        this.hasLocationAbility = hasLocationAbility
        startLoadingTimer()
        updateUi()
    }

    fun reset() {
        // Clearing the data and restarting the timer leaves the view in the loading state until
        // new data or the timeout arrives.
        gpsLocation = null
        clockingPoints = null
        selectedClockingPoint = null
        startLoadingTimer()
        updateUi()
    }
}
