/*
 * Prefix-change callback that first stores the new prefix in the shared state, then forwards it to
 * onPrefixChange.
 */
package si.welvevio.views.addApprovalRequest

import androidx.compose.runtime.MutableState

internal class NumberPrefixChangeHandler(
    private val onPrefixChange: (String) -> Unit,
    private val state: MutableState<String>
) : (String) -> Unit {
    override fun invoke(prefix: String) { state.value = prefix; onPrefixChange(prefix) }
}
