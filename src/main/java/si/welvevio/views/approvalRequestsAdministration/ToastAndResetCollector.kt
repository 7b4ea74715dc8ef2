/*
 * Collects string messages, showing each as a short toast and then resetting every tracked swipe
 * state.
 */
package si.welvevio.views.approvalRequestsAdministration

import android.content.Context
import android.widget.Toast

import androidx.compose.material.DismissState
import androidx.compose.material.ExperimentalMaterialApi

import kotlinx.coroutines.flow.FlowCollector

@OptIn(ExperimentalMaterialApi::class)
internal class ToastAndResetCollector(
    private val context: Context,
    private val swipeStates: MutableSet<DismissState>
) : FlowCollector<String> {
    override suspend fun emit(value: String): Unit =
        Toast.makeText(
            context,
            value,
            Toast.LENGTH_SHORT
        ).run {
            show()
            // reset suspends, so states reset one after another and emit returns only when all
            // finish.
            swipeStates.forEach { it.reset() }
        }
}
