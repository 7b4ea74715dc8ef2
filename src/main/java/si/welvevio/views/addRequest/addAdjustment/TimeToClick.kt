/*
 * Builds a click handler that opens a time picker set to the current end time and sends the picked
 * hour and minute to the view model as the new end time.
 */
package si.welvevio.views.addRequest.addAdjustment

import android.app.TimePickerDialog
import android.content.Context
import android.text.format.DateFormat
import androidx.compose.runtime.State

internal fun timeToClick(ctx: Context, settings: State<AdjustmentSettings>, fragment: AddAdjustmentFragment): () -> Unit
{
    return {
        // Defaults to 12:00 when no end time is set
        val dialog = TimePickerDialog(
            ctx,
            { _, hourOfDay, minute ->
                fragment.viewModel.setTimeTo(hourOfDay, minute)
            },
            settings.value.timeTo?.hourOfDay ?: 12,
            settings.value.timeTo?.minuteOfHour ?: 0,
            DateFormat.is24HourFormat(ctx)
        )
        dialog.show()
    }
}
