/*
 * Keeps the typed text in Compose state without parsing it, so any text is accepted while typing.
 */
package si.welvevio.views.addApprovalRequest

import androidx.compose.runtime.MutableState

internal class InputValueChanged(
    private val inputValue: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        inputValue.value = text
    }
}
