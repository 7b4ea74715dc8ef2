/*
 * Opens a system TimePickerDialog preset from settings.timeFrom, or 08:00 when that is null, with
 * the 24-hour mode following the device setting.
 */
package si.welvevio.views.addApprovalRequest

import android.app.TimePickerDialog
import android.content.Context
import android.text.format.DateFormat

import androidx.compose.runtime.State

internal class TimeFromPickerAction(
    private val ctx: Context,
    private val settings: State<ApprovalRequestSettings>,
    private val showTimeRange: Boolean,
    private val activity: AddApprovalRequestActivity
) : () -> Unit {
    override fun invoke() {
        // When showTimeRange is true, the chosen time goes to setTimeFrom; otherwise it goes to
        // setTime. For example, with no range, picking 9:30 calls setTime(9, 30).
        TimePickerDialog(
            ctx,
            { _, hour, minute ->
                if (showTimeRange) activity.viewModel.setTimeFrom(hour, minute) else activity.viewModel.setTime(hour, minute)
            },
            settings.value.timeFrom?.hourOfDay ?: 8,
            settings.value.timeFrom?.minuteOfHour ?: 0,
            DateFormat.is24HourFormat(ctx)
        ).show()
    }
}
