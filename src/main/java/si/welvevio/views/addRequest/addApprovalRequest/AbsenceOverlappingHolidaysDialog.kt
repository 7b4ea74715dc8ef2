/*
 * Shows a dialog explaining why an absence period is unavailable: a message with the period's
 * short start and end dates, then one bullet line per overlapping holiday. onCreate inflates and
 * attaches the layout, sets its width, wires both buttons and fills in the text. The buttons only
 * run whatever callbacks the caller has assigned.
 */
package si.welvevio.views.addRequest.addApprovalRequest

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import si.welvevio.R
import si.welvevio.databinding.DialogAbsenceOverlappingHolidaysBinding
import si.welvevio.extensions.getShortMonthNameDateString
import si.welvevio.helpers.dpToPx
import si.welvevio.models.api.AbsencePeriodAvailability

class AbsenceOverlappingHolidaysDialog(
    context: Context,
    private val absenceAvailability: AbsencePeriodAvailability
) : Dialog(context, R.style.alert_dialog) {

    /**
     * Read at click time, so they can be set before or after the dialog is shown; if one is null,
     * tapping its button does nothing.
     */
    var onOverrideClick: (() -> Unit)? = null
    var onSkipClick: (() -> Unit)? = null

    private lateinit var binding: DialogAbsenceOverlappingHolidaysBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogAbsenceOverlappingHolidaysBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initUi()
        initExplanations()
    }

    private fun initUi() {
        // Sets the dialog to 90% of the display width in pixels, e.g. 1080 px becomes 972. This
        // must follow setContentView, because the root's layoutParams only exist once it is
        // attached.
        val screenWidth = context.resources.displayMetrics.widthPixels * 0.90
        binding.root.apply { layoutParams = layoutParams.apply { width = screenWidth.toInt() } }
        binding.overrideButton.setOnClickListener { onOverrideClick?.invoke() }
        binding.skipButton.setOnClickListener { onSkipClick?.invoke() }
    }

    private fun initExplanations() {
        with(absenceAvailability) {
            binding.messageTextView.text = context.getString(R.string.absence_period_unavailable_explanation,
                periodFrom.getShortMonthNameDateString(),
                periodTo.getShortMonthNameDateString())
            // Each holiday adds one line with its name and short date, in list order; an empty
            // list leaves only the message.
            holidaysList.forEach { overlappingHoliday ->
                addExplanationView("\u2022 ${overlappingHoliday.absenceDefinitionName}, ${overlappingHoliday.timestamp.getShortMonthNameDateString()}")
            }
        }
    }

    private fun addExplanationView(explanationText: String) {
        val explanationView = TextView(context).apply {
            setTextColor(ContextCompat.getColor(context, R.color.text_dark))
            text = explanationText
        }

        with(binding.contentLayout) {
            addView(explanationView)
            val topMargin = dpToPx(this@AbsenceOverlappingHolidaysDialog.context, if (childCount > 0) 8.0 else 0.0)
            explanationView.apply {
                // The cast assumes contentLayout is a LinearLayout, since its addView gives the
                // child LinearLayout.LayoutParams; another parent type would throw here.
                layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                    this.topMargin = topMargin
                }
            }
        }
    }
}
