/*
 * Shows one recent clocking row, a time label above an event name, inflated into this FrameLayout.
 * Callers fill it from a clocking with setData, or show a plain message with setMessage, which can
 * also hide the time label.
 */
package si.welvevio.views.addRequest.addClocking

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import si.welvevio.databinding.ViewRecentEventBinding
import si.welvevio.extensions.getTimeString
import si.welvevio.helpers.TextFormatter
import si.welvevio.models.api.UserCalculations

class RecentEventView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = ViewRecentEventBinding.inflate(LayoutInflater.from(context), this, true)

    fun setData(event: UserCalculations.DailyCalculation.Clocking) {
        // The label is made visible again because an earlier setMessage call with hideTime may
        // have left it GONE.
        binding.timeTextView.visibility = View.VISIBLE
        binding.timeTextView.text = TextFormatter.timeStringWithLowerFontAmPm(event.timeStamp.getTimeString())
        binding.eventNameTextView.text = event.name
    }

    fun setMessage(message: String?, hideTime: Boolean = false) {
        binding.timeTextView.visibility = if (hideTime) View.GONE else View.VISIBLE
        // The time text is not cleared, so a still-visible time label keeps the last text it was
        // given.
        binding.eventNameTextView.text = message
    }

}
