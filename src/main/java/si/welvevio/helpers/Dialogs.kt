/*
 * Builds and shows the app's standard dialogs: loading, error, confirm, success, date and time
 * pickers. The message dialogs chain setters on the custom AlertDialog, call show and return it so
 * callers can keep a handle on it. The pickers instead report the chosen value through a lambda.
 */
package si.welvevio.helpers

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.TimePicker
import androidx.fragment.app.FragmentManager
import org.joda.time.DateTime
import org.joda.time.LocalTime
import si.welvevio.R
import si.welvevio.views.common.AlertDialog
import si.welvevio.views.common.DatePickerDialogFragment

object Dialogs {

    // Loading
    fun showLoadingDialog(context: Context, message: String?): AlertDialog {
        // No button is added, so the returned dialog is the caller's only way to close it.
        val dialog = AlertDialog(context, false)
            .setHeadline(context.getString(R.string.please_wait))
            .setProgressBar()

        if (message != null)
            dialog.setBody(message)

        dialog.show()

        return dialog
    }

    // Error
    fun showErrorDialog(context: Context, message: String? = null, buttonPressed: (() -> Unit)? = null): AlertDialog {
        // A null message falls back to the general error text, and buttonPressed, if given, runs
        // when Ok is pressed.
        val dialog = AlertDialog(context)
            .setHeadline(context.getString(R.string.oops))
            .setBody(message ?: context.getString(R.string.general_error))
            .setPositiveButton("Ok", object : AlertDialog.OnDialogButtonPressed {
                override fun onClick(dialog: AlertDialog) {
                    buttonPressed?.invoke()
                }
            })
            .setIcon(R.drawable.ic_error)

        dialog.show()

        return dialog
    }

    // Alert
    fun showAlertDialog(
        context: Context,
        headline: String,
        body: String,
        onConfirm: () -> Unit
    ): AlertDialog {

        // The Cancel button has no listener, so only Confirm runs onConfirm.
        val dialog = AlertDialog(context)
            .setHeadline(headline)
            .setBody(body)
            .setIcon(R.drawable.ic_info)
            .setPositiveButton(context.getString(R.string.confirm), object : AlertDialog.OnDialogButtonPressed {
                override fun onClick(dialog: AlertDialog) {
                    onConfirm()
                }
            })
            .setNegativeButton(context.getString(R.string.cancel), null)
            
        dialog.show()

        return dialog
    }

    // Success
    fun showSuccessDialog(context: Context, headline: String, message: String): AlertDialog {
        val dialog = AlertDialog(context)
            .setHeadline(headline)
            .setBody(message)
            .setPositiveButton("Ok", null)
            .setIcon(R.drawable.ic_success)

        dialog.show()

        return dialog
    }

    // Date picker dialog
    fun showDatePicker(
        fragmentManager: FragmentManager,
        selectedDate: DateTime,
        limitMinDate: Boolean,
        showYears: Boolean,
        onDatePicked: (DateTime) -> Unit
    ) {

        val datePickerDialogFragment = DatePickerDialogFragment()

        val bundle = Bundle()

        // minDate is put only when limitMinDate is set, so otherwise the fragment finds no such
        // key. The key names must match those the fragment reads.
        if (limitMinDate) {
            bundle.putSerializable("minDate", DateTime.now())
        }
        bundle.putSerializable("selectedDate", selectedDate)
        bundle.putBoolean("showYears", showYears)
        datePickerDialogFragment.arguments = bundle

        // Year, month and day are set on the current moment, so the time of day and the zone come
        // from now. The picker gives m = 2 for the third month, which is stored as 3.
        datePickerDialogFragment.onDateSetListener = DatePickerDialog.OnDateSetListener { _, y, m, d ->
            val dateTime = DateTime.now()
                .year().setCopy(y)
                .monthOfYear().setCopy(m + 1) // Month index starts with 0
                .dayOfMonth().setCopy(d)

            onDatePicked(dateTime)
        }
        datePickerDialogFragment.show(fragmentManager, null)
    }

    fun showTimePicker(
        activity: Activity,
        selectedTime: LocalTime,
        onTimeSet: (Int, Int) -> Unit // Hour, Minute picked
    ) {
        // The clock uses 12- or 24-hour format according to the device setting and starts at
        // selectedTime. Either way, hour reaches onTimeSet as a value from 0 to 23.
        TimePickerDialog(
            activity,
            { _: TimePicker?, hour: Int, minute: Int -> onTimeSet(hour, minute) },
            selectedTime.hourOfDay,
            selectedTime.minuteOfHour,
            DateFormat.is24HourFormat(activity)
        ).show()
    }
}
