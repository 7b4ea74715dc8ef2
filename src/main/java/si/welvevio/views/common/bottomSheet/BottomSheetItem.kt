/*
 * Builds one tappable row for a bottom sheet, with a title, a divider and an optional click
 * listener. A tap on an enabled row runs the listener and then dismisses the dialog stored in
 * bottomSheetDialogFragment. The owning dialog therefore has to assign that field before the row
 * can close the sheet.
 */
package si.welvevio.views.common.bottomSheet

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import si.welvevio.R
import si.welvevio.databinding.ItemBottomSheetBinding

class BottomSheetItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    val binding: ItemBottomSheetBinding = ItemBottomSheetBinding.inflate(LayoutInflater.from(context), this, true)
    private var onBottomSheetListener: OnBottomSheetListener? = null
    var bottomSheetDialogFragment: BottomSheetDialogFragment? = null

    init {
        binding.rootLayout.setOnClickListener {
            // Disabled rows ignore taps, and the listener always runs before the sheet is
            // dismissed.
            if (isEnabled) {
                onBottomSheetListener?.onClick()
                bottomSheetDialogFragment?.dismiss()
            }
        }
    }

    constructor(context: Context, title: String, onBottomSheetListener: OnBottomSheetListener? = null) : this(context) {
        this.onBottomSheetListener = onBottomSheetListener
        binding.titleTextView.text = title
    }

    /**
     * Also switches the title colour, so the disabled state can be seen as well as blocking
     * clicks.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        val textColor = if (enabled) R.color.text_dark else R.color.text_light
        binding.titleTextView.setTextColor(ContextCompat.getColor(context, textColor))
    }

    interface OnBottomSheetListener {
        fun onClick()
    }
}
