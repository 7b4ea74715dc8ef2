/*
 * One table row of a user calculation, made of a tinted indicator, a value text and a caption. The
 * layout is inflated straight into this FrameLayout, and setData fills all three parts at once;
 * @JvmOverloads lets the view be created from XML as well as from code.
 */
package si.welvevio.views.history

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import si.welvevio.databinding.ViewUserCalculationTableEntryBinding

class UserCalculationTableEntryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val binding: ViewUserCalculationTableEntryBinding =
        ViewUserCalculationTableEntryBinding.inflate(LayoutInflater.from(context), this, true)

    fun setData(@ColorRes colorRes: Int, data: String, caption: String) {
        // colorRes is a resource id, so it is resolved to a color before being applied as the
        // indicator's filter.
        binding.indicatorImageView.setColorFilter(ContextCompat.getColor(context, colorRes))
        binding.valueTextView.text = data
        binding.captionTextView.text = caption
    }
}
