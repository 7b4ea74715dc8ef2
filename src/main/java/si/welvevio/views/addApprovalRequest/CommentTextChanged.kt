/*
 * Handles text changes by storing the new comment in Compose state and passing the same text to
 * the view model.
 */
package si.welvevio.views.addApprovalRequest

import androidx.compose.runtime.MutableState

internal class CommentTextChanged(
    private val comment: MutableState<String>,
    private val activity: AddApprovalRequestActivity
) : (String) -> Unit {
    override fun invoke(value: String) {
        // The state is updated first, so the text field shows what was typed.
        comment.value = value

        activity.viewModel.setComment(value)
    }
}
