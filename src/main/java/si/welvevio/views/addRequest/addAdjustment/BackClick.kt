/*
 * Builds a click handler that calls the fragment's back callback, if one is set.
 */
package si.welvevio.views.addRequest.addAdjustment

internal fun backClick(fragment: AddAdjustmentFragment): () -> Unit
{
    return {
        fragment.onBackClick?.invoke()
    }
}
