/*
 * Builds a date listener that passes the picked year, month and day to the view model.
 */
package si.welvevio.views.addRequest.addAdjustment

import org.joda.time.DateTime

internal fun dateChangedListener(fragment: AddAdjustmentFragment): (DateTime) -> Unit
{
    return {
        // Joda's monthOfYear counts from 1, so January arrives as 1.
        fragment.viewModel.setDate(it.year, it.monthOfYear, it.dayOfMonth)
    }
}
