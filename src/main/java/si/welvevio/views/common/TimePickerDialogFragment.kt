package si.welvevio.views.common

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar

class TimePickerDialogFragment(private val onTimeSet : (Int, Int) -> Unit = { _, _ -> }) : DialogFragment(), TimePickerDialog.OnTimeSetListener {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the current time as the default values for the picker.
        val c = Calendar.getInstance()
        // HOUR_OF_DAY is 0–23 even when the picker shows 12-hour format.
        val hour = c[Calendar.HOUR_OF_DAY]
        val minute = c[Calendar.MINUTE]

        // Create a new instance of TimePickerDialog and return it.
        return TimePickerDialog(activity, this, hour, minute, DateFormat.is24HourFormat(activity))
    }

    /**
     * Forwards only hour (0–23) and minute to the callback; the picker view is dropped.
     */
    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) = onTimeSet(hourOfDay, minute)
}
