/*
 * A selectable card row with a title and a check mark. setChecked and toggleCheck both change the
 * stored flag and then call updateCheckedState. That method restyles the text colour, the
 * background and the check mark's scale from the flag alone, so the flag is the single source of
 * the view's look.
 */
package si.welvevio.views.common.typeGroup

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import si.welvevio.R
import si.welvevio.databinding.ViewTypeCheckBinding

class CheckView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {
    private var isChecked: Boolean = false

    private val binding = ViewTypeCheckBinding.inflate(LayoutInflater.from(context), this, true)

    var id: String? = ""

    /**
     * The mark starts at zero scale so it stays hidden and matches the initial false flag until
     * setChecked or toggleCheck runs.
     */
    init {
        binding.checkImageView.setScaleX(0f)
        binding.checkImageView.setScaleY(0f)
    }

    fun setText(value: String?) {
        binding.titleTextView.setText(value)
    }

    fun getText(): String {
        return binding.titleTextView.getText().toString()
    }

    fun isChecked(): Boolean {
        return this.isChecked
    }

    /**
     * With animated false the restyle applies instantly, as CheckViewGroup does when it first
     * builds a row.
     */
    fun setChecked(checked: Boolean, animated: Boolean) {
        this.isChecked = checked
        this.updateCheckedState(animated)
    }

    fun toggleCheck(animated: Boolean) {
        this.isChecked = !this.isChecked
        this.updateCheckedState(animated)
    }

    private fun updateCheckedState(animated: Boolean) {
        val background = if (this.isChecked) R.drawable.background_type_check_view_checked else R.drawable.background_card
        val color = ContextCompat.getColor(context, if (this.isChecked) R.color.blue_dark else R.color.text_dark)
        // A duration of 100 ms gives a short pop; 0 makes the scale jump at once.
        val duration: Long = if (animated) 100 else 0

        binding.titleTextView.setTextColor(color)

        // A scale of 1 shows the mark and 0 hides it, and the animation runs from whatever scale
        // the mark has at that moment.
        if (isChecked) {
            binding.checkImageView.animate().scaleX(1f).scaleY(1f).setDuration(duration).start()
        } else {
            binding.checkImageView.animate().scaleX(0f).scaleY(0f).setDuration(duration).start()
        }

        setBackgroundResource(background)
    }
}
