/*
 * Builds a click handler that opens a time picker set to the current start time and sends the
 * picked hour and minute to the view model as the new start time.
 */
package si.welvevio.views.addRequest.addAdjustment

import android.app.TimePickerDialog
import android.content.Context
import android.text.format.DateFormat
import androidx.compose.runtime.State

internal fun timeFromClick(ctx: Context, settings: State<AdjustmentSettings>, fragment: AddAdjustmentFragment): () -> Unit
{
    return {
        // Defaults to 08:00 when no start time is set
        val dialog = TimePickerDialog(
            ctx,
            { _, hourOfDay, minute ->
                fragment.viewModel.setTimeFrom(hourOfDay, minute)
            },
            settings.value.timeFrom?.hourOfDay ?: 8,
            settings.value.timeFrom?.minuteOfHour ?: 0,
            DateFormat.is24HourFormat(ctx)
        )
        dialog.show()
    }
}
