/*
 * Shows a day's running and daily balance values, with row titles chosen by the balance type.
 * setData is the only entry point: it sets the titles, then formats and colors each value, then
 * hides the whole view when both values are null. The two value helpers use the same rules for
 * color and for the placeholder.
 */
package si.welvevio.views.timelines

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import si.welvevio.R
import si.welvevio.databinding.ItemTimelineDetailBalanceBinding
import si.welvevio.helpers.TextFormatter
import si.welvevio.models.local.SystemSettings

class BalanceView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttrs: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttrs) {

    /**
     * Inflated once and attached to this FrameLayout, so every update to the text goes through
     * this binding.
     */
    private val binding: ItemTimelineDetailBalanceBinding =
        ItemTimelineDetailBalanceBinding.inflate(LayoutInflater.from(context), this, true)

    fun setData(
        showBalances: Boolean,
        responseBalanceType: SystemSettings.ResponseBalanceType,
        runningValue: Double?,
        dailyValue: Double?
    ) {
        updateTitles(responseBalanceType)
        updateRunningValue(showBalances, runningValue)
        updateDailyValue(showBalances, dailyValue)

        // Visibility depends only on the two values, not on showBalances. With showBalances false
        // and runningValue 12.0, the view stays visible and shows "-" in both fields.
        visibility = if (runningValue == null && dailyValue == null) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    private fun updateTitles(responseBalanceType: SystemSettings.ResponseBalanceType) {
        // Any other balance type leaves both titles as they were last set.
        when (responseBalanceType) {
            SystemSettings.ResponseBalanceType.Balance -> {
                binding.runningTitleTextView.text =
                    context.getString(R.string.history_presence_running_balance)
                binding.dailyTitleTextView.text =
                    context.getString(R.string.history_presence_daily_balance)
            }
            SystemSettings.ResponseBalanceType.Overtime -> {
                binding.runningTitleTextView.text =
                    context.getString(R.string.history_presence_running_overtime)
                binding.dailyTitleTextView.text =
                    context.getString(R.string.history_presence_daily_overtime)
            }
            else -> {}
        }
    }

    private fun updateRunningValue(showBalances: Boolean, runningValue: Double?) {
        // The elvis binds tighter than >=, so a null value counts as 0.0 and stays dark. The text
        // turns red only when balances are shown and the value is negative, for example -30.0 with
        // showBalances true.
        binding.runningValueTextView.setTextColor(
            ContextCompat.getColor(
                context,
                if (runningValue ?: 0.0 >= 0.0 || !showBalances) R.color.text_dark
                else R.color.red
            )
        )

        // Both hidden balances and a null value fall back to the dash placeholder.
        if (showBalances && runningValue != null) {
            binding.runningValueTextView.text =
                TextFormatter.minutesToHHMM(runningValue)
        } else {
            binding.runningValueTextView.text = "-"
        }
    }

    private fun updateDailyValue(showBalances: Boolean, dailyValue: Double?) {
        // Same color rule as the running value: a null or non-negative dailyValue, or hidden
        // balances, keeps the dark text.
        binding.dailyValueTextView.setTextColor(
            ContextCompat.getColor(
                context,
                if (dailyValue ?: 0.0 >= 0.0 || !showBalances) R.color.text_dark
                else R.color.red
            )
        )

        if (showBalances && dailyValue != null) {
            binding.dailyValueTextView.text =
                TextFormatter.minutesToHHMM(dailyValue)
        } else {
            binding.dailyValueTextView.text = "-"
        }
    }
}
