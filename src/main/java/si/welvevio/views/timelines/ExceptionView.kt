/*
 * Shows the name of the first calculation result in the list, and hides the view when the list is
 * null or empty.
 */
package si.welvevio.views.timelines

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import si.welvevio.databinding.ItemTimelineDetailExceptionBinding
import si.welvevio.models.api.CalculationResult

class ExceptionView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttrs: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttrs) {


    private val binding: ItemTimelineDetailExceptionBinding =
        ItemTimelineDetailExceptionBinding.inflate(LayoutInflater.from(context), this, true)

    fun setData(
        exceptions: List<CalculationResult>?
    ) {
        // A null list and an empty list both give size 0 and hide the view. With three results,
        // only the first one's name is shown.
        if ((exceptions?.size ?: 0) > 0) {
            exceptions?.first()?.let { exception ->
                binding.textView.text = exception.name
            }
            visibility = View.VISIBLE
        } else {
            visibility = View.GONE
        }
    }
}
