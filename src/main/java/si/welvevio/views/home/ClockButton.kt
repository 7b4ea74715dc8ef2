/*
 * A compound view that shows either one clock action or a "more" entry grouping several actions,
 * inside an inner frame layout inflated from a binding. Assigning `clockButtonData` or
 * `clockButtonDataList` re-renders the text and icon, and both paths end in `updateColors`.
 * `updateColors` picks the background drawable and one tint from three inputs: the enabled flag,
 * whether the list holds more than one item, and the item's own color. Clicks are forwarded to the
 * inner frame, and touches change this view's alpha.
 */
package si.welvevio.views.home

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import si.welvevio.R
import si.welvevio.databinding.ViewClockButtonBinding
import si.welvevio.models.api.ClockButtonData

class ClockButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    var clockButtonData: ClockButtonData? = null
        set(value) {
            // The field is stored before rendering so that `updateColors` reads the new value when
            // it picks the color.
            field = value
            if (value != null) {
                renderSingleButton(value)
            }
        }
    var clockButtonDataList: List<ClockButtonData>? = null
        set(value) {
            field = value
            if (value != null) {
                renderMoreButton(value)
            }
        }

    private val binding = ViewClockButtonBinding.inflate(LayoutInflater.from(context), this, true)
    private val defaultColor = ContextCompat.getColor(context, R.color.blue)
    private val disabledColor = ContextCompat.getColor(context, R.color.grey500)
    private val whiteColor = ContextCompat.getColor(context, R.color.white)

    /**
     * A list of zero or one item is not a "more" button, so a one-item list is styled like a
     * single button.
     */
    private val isMoreButton: Boolean get() = (clockButtonDataList?.size ?: 0) > 1

    init {
        // `setUpView` constrains the frame to this view's id, so an id must exist before it runs.
        if (this.id == View.NO_ID) {
            this.id = View.generateViewId()
        }
        // This runs after the property initializers above, so `binding` and the colors are ready.
        // With no data set yet, the default blue is used.
        setUpView()
        updateColors()
    }

    private fun setUpView() {
        val frameLayout = binding.frameLayout
        val layoutParams = frameLayout.layoutParams as LayoutParams
        layoutParams.startToStart = this.id
        layoutParams.endToEnd = this.id
        layoutParams.topToTop = this.id
        layoutParams.bottomToBottom = this.id
        frameLayout.layoutParams = layoutParams
    }

    private fun renderSingleButton(data: ClockButtonData) {
        updateColors()
        binding.textView.text = data.title
        binding.rightImageView.visibility = View.GONE
    }

    /**
     * An empty list clears the text and hides the icon. A list of more than one item shows the
     * "more" label and icon instead of any item's title.
     */
    private fun renderMoreButton(dataList: List<ClockButtonData>) = when {
        dataList.isEmpty() -> {
            updateColors()
            binding.textView.text = null
            binding.rightImageView.visibility = View.GONE
        }
        // The color comes from the `clockButtonDataList` branch in `updateColors`, but only while
        // `clockButtonData` is null, because that branch is checked first.
        dataList.size == 1 -> renderSingleButton(dataList[0])
        else -> {
            updateColors()
            binding.textView.text = context.getString(R.string.clocking_button_more)
            binding.rightImageView.visibility = View.VISIBLE
            binding.rightImageView.setImageResource(R.drawable.ic_clock_more)
        }
    }

    private fun updateColors() {
        // Enabled single button: filled background and white text. Disabled: bordered background,
        // grey text. Enabled "more" button: bordered background, with text and icon in the frame
        // color.
        val frameLayoutResource = if (isEnabled && !isMoreButton) R.drawable.background_clock_button_filled else R.drawable.background_clock_button_bordered
        val frameLayoutColor = when {
            !isEnabled -> disabledColor
            clockButtonData != null -> clockButtonData?.colorData?.color ?: defaultColor
            (clockButtonDataList?.size ?: 0) == 1 -> clockButtonDataList?.firstOrNull()?.colorData?.color ?: defaultColor
            else -> defaultColor
        }
        val textAndIconColor = when {
            isEnabled && !isMoreButton -> whiteColor
            !isEnabled -> disabledColor
            else -> frameLayoutColor
        }
        setBackgroundResource(frameLayoutResource)
        // Mutating first keeps the tint on this view's own drawable instance, so other views that
        // use the same resource are not recolored.
        background.mutate().setColorFilter(frameLayoutColor, PorterDuff.Mode.SRC_IN)
        binding.textView.setTextColor(textAndIconColor)
        binding.rightImageView.setColorFilter(textAndIconColor)
    }

    override fun setEnabled(enabled: Boolean) {
        // The super call runs first so that `isEnabled` already holds the new value when the
        // colors are recomputed.
        super.setEnabled(enabled)
        updateColors()
    }

    override fun setOnClickListener(onClickListener: OnClickListener?) {
        // The listener goes to the inner frame, not this view, so taps are handled by the frame.
        binding.frameLayout.setOnClickListener(onClickListener)
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Only the down event dims the button. Every later event in the gesture, including moves,
        // restores full opacity.
        alpha = if (event?.action == MotionEvent.ACTION_DOWN) 0.7f else 1.0f
        return super.dispatchTouchEvent(event)
    }
}
