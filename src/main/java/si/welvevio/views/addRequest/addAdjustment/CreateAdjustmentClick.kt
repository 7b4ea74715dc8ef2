/*
 * Builds a click handler that asks the view model to create the adjustment.
 */
package si.welvevio.views.addRequest.addAdjustment

internal fun createAdjustmentClick(fragment: AddAdjustmentFragment): () -> Unit
{
    return {
        fragment.viewModel.createAdjustment()
    }
}
