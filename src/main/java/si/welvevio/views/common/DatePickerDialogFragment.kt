/*
 * Shows a platform DatePickerDialog whose bounds, initial date and year-list mode come from Joda
 * DateTime values and a boolean in the fragment arguments. Without a selected date it opens on
 * today. The chosen date is forwarded to onDateSetListener, which the caller must set for the
 * result to go anywhere.
 */
package si.welvevio.views.common

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker

import androidx.fragment.app.DialogFragment

import org.joda.time.DateTime

class DatePickerDialogFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {
    companion object {
        const val KEY_MIN_DATE = "minDate"
        const val KEY_MAX_DATE = "maxDate"
        const val KEY_SELECTED_DATE = "selectedDate"
        const val KEY_SHOW_YEARS = "showYears"
    }

    var onDateSetListener: DatePickerDialog.OnDateSetListener? = null

    // region Overrides

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Joda months run 1..12 while DatePickerDialog expects 0..11, hence the minus one here and
        // below.
        val now = DateTime()
        val dialog = DatePickerDialog(
            context!!, this, now.year, now.monthOfYear - 1, now.dayOfMonth
        )

        // The safe cast ignores a missing value or one of another type, leaving that bound unset.
        val minDate = arguments?.getSerializable(KEY_MIN_DATE) as? DateTime
        if (minDate != null) {
            dialog.datePicker.minDate = minDate.millis
        }

        val maxDate = arguments?.getSerializable(KEY_MAX_DATE) as? DateTime
        if (maxDate != null) {
            dialog.datePicker.maxDate = maxDate.millis
        }

        val selectedDate = arguments?.getSerializable(KEY_SELECTED_DATE) as? DateTime
        if (selectedDate != null) {
            dialog.datePicker.updateDate(
                selectedDate.year,
                selectedDate.monthOfYear - 1,
                selectedDate.dayOfMonth
            )
        }

        // A missing flag reads as false, so the picker opens on the day view.
        val showYears = arguments?.getBoolean(KEY_SHOW_YEARS) ?: false
        if (showYears) {
            // Clicking the first touchable (the year header) opens the year list
            dialog.datePicker.touchables?.get(0)?.performClick()
        }

        return dialog
    }

    /**
     * The month passed on is 0-based, as DatePicker reports it, so June arrives as 5.
     */
    override fun onDateSet(datePicker: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        onDateSetListener?.onDateSet(datePicker, year, month, dayOfMonth)
    }

    // endregion
}
