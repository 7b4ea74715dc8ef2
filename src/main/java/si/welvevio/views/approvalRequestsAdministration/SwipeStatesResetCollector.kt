/*
 * Collects a flow of message strings for a swipeable list. Each message raises a short toast, and
 * then every supplied DismissState is reset within the same suspending emit. The set should
 * therefore hold the states of all rows that can be swiped.
 */
package si.welvevio.views.approvalRequestsAdministration

import android.content.Context
import android.widget.Toast

import androidx.compose.material.DismissState
import androidx.compose.material.ExperimentalMaterialApi

import kotlinx.coroutines.flow.FlowCollector

/**
 * Shows each emitted message as a toast and resets all swipe states.
 */
@OptIn(ExperimentalMaterialApi::class)
internal class SwipeStatesResetCollector(
    private val context: Context,
    private val swipeStates: Set<DismissState>
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        Toast.makeText(context, value, Toast.LENGTH_SHORT).show()

        // reset suspends, so the rows return one after another and the collecting coroutine waits
        // until all have finished.
        swipeStates.forEach { it.reset() }
    }
}
