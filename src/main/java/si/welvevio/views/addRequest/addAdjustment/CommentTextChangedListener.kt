/*
 * Builds a text listener that copies each edit into the local comment state and then into the view
 * model.
 */
package si.welvevio.views.addRequest.addAdjustment

import androidx.compose.runtime.MutableState

internal fun commentTextChangedListener(comment: MutableState<String>, fragment: AddAdjustmentFragment): (String) -> Unit
{
    return { text ->
        comment.value = text
        fragment.viewModel.setComment(text)
    }
}
