/*
 * Renders one day's schedule label, from either an absence or a time policy. setData gives
 * absences priority: if any absence exists, the first is shown on the radial background. Otherwise
 * a time policy with a non-null nameAndDescription is shown on the rectangular background, and if
 * neither applies the view hides. Each render method turns one background layout on and the other
 * off, so only one is visible while the view is shown.
 */
package si.welvevio.views.timelines

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.graphics.drawable.DrawableCompat
import si.welvevio.R
import si.welvevio.databinding.ItemTimelineDetailScheduleBinding
import si.welvevio.helpers.isNightMode
import si.welvevio.models.api.UserCalculations.DailyCalculation.Absence
import si.welvevio.models.api.UserCalculations.DailyCalculation.TimePolicy

class ScheduleView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttrs: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttrs) {

    private val binding: ItemTimelineDetailScheduleBinding =
        ItemTimelineDetailScheduleBinding.inflate(LayoutInflater.from(context), this, true)

    fun setData(
        timePolicy: TimePolicy?,
        absences: List<Absence>?
    ) {
        // A non-empty absence list wins even when a time policy is also present.
        if ((absences?.size ?: 0) > 0) {
            absences?.let {
                renderAbsence(absence = it.first())
            }
        } else if (timePolicy?.nameAndDescription != null) {
            renderTimePolicy(timePolicy)
        } else {
            hideSelf()
        }
    }

    private fun renderAbsence(absence: Absence) {
        binding.rectangularBackgroundLayout.visibility = View.GONE
        binding.radialBackgroundLayout.visibility = View.VISIBLE

        // Approved absences get the confirmed background; every other absence gets the pending
        // one.
        val backgroundRes =
            if (absence.isApproved) R.drawable.background_timeline_detail_schedule_absence_confirmed
            else R.drawable.background_timeline_detail_schedule_absence_pending
        binding.radialBackgroundLayout.setBackgroundResource(backgroundRes)

        binding.textView.text = absence.name

        visibility = View.VISIBLE
    }

    private fun renderTimePolicy(timePolicy: TimePolicy) {
        binding.rectangularBackgroundLayout.visibility = View.VISIBLE
        binding.radialBackgroundLayout.visibility = View.GONE

        binding.textView.text = timePolicy.nameAndDescription
        visibility = View.VISIBLE

        // Without a colorRes the text is still shown, but neither rectangle is tinted here.
        val color = timePolicy.colorRes ?: return

        // Both rectangles get the same tint, and night mode swaps their alpha values. The offset
        // layer is 0.7 at night and 1.0 by day, while the main layer is the reverse.
        binding.rectangularOffsetBackgroundView.background.let { newBackground ->
            DrawableCompat.setTint(DrawableCompat.wrap(newBackground), color)
            binding.rectangularOffsetBackgroundView.background = newBackground
            binding.rectangularOffsetBackgroundView.alpha = if (isNightMode(context)) 0.7f else 1.0f
        }

        binding.rectangularBackgroundView.background.let { newBackground ->
            DrawableCompat.setTint(DrawableCompat.wrap(newBackground), color)
            binding.rectangularBackgroundView.background = newBackground
            binding.rectangularBackgroundView.alpha = if (isNightMode(context)) 1.0f else 0.7f
        }
    }

    private fun hideSelf() {
        visibility = View.GONE
    }
}
