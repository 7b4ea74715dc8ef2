/*
 * Opens a system TimePickerDialog for the end time, preset from settings.timeTo, or 12:00 when
 * that is null, with the 24-hour mode following the device.
 */
package si.welvevio.views.addApprovalRequest

import android.app.TimePickerDialog
import android.content.Context
import android.text.format.DateFormat

import androidx.compose.runtime.State

internal class TimeToPickerAction(
    private val ctx: Context,
    private val settings: State<ApprovalRequestSettings>,
    private val activity: AddApprovalRequestActivity
) : () -> Unit {
    override fun invoke() {
        // The preset is read from settings on each invocation, so it tracks the latest state. The
        // picked hour and minute always go to setTimeTo.
        TimePickerDialog(
            ctx,
            { _, hour, minute ->
                activity.viewModel.setTimeTo(hour, minute)
            },
            settings.value.timeTo?.hourOfDay ?: 12,
            settings.value.timeTo?.minuteOfHour ?: 0,
            DateFormat.is24HourFormat(ctx)
        ).show()
    }
}
