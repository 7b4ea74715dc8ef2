/*
 * Builds one swipeable row of the approval-request administration list. A swipe toward the end
 * calls changeApprovalRequest with true, and a swipe toward the start calls it with false. Which
 * directions are offered depends on the current view type, the flavor and whether a selection
 * exists. A tap opens the request, or toggles it in selection mode, and a long tap always toggles
 * it. Each row's dismiss state goes into a set the caller owns.
 */
package si.welvevio.views.approvalRequestsAdministration

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissState
import androidx.compose.material.DismissValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.SwipeToDismiss
import androidx.compose.material.rememberDismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier

import si.welvevio.helpers.BuildFlavor
import si.welvevio.models.api.ApprovalRequest

/**
 * Needs the LazyItemScope receiver for animateItem, so it can only be called inside a lazy list
 * item.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
@Composable
internal fun LazyItemScope.AdministrationListViewItem(
    approvalRequest: ApprovalRequest,
    viewModel: AdministrationViewModel,
    dismissedItems: MutableSet<DismissState>,
    selectedRequests: List<ApprovalRequest>,
    onItemClick: (ApprovalRequest) -> Unit
) {
    // The dismiss callback is remembered once, so it reads the latest request at this index
    // through this state instead of the first one seen.
    val currentItem by rememberUpdatedState(approvalRequest)
    // confirmStateChange runs when a swipe crosses the threshold, so the view model is called at
    // that moment, before the row finishes settling.
    val dismissState = rememberDismissState(
        confirmStateChange = {
            when (it) {
                // Returning true lets the swipe settle dismissed; any other value is refused
                // and the row springs back.
                DismissValue.DismissedToEnd -> {
                    // Swiping toward the end passes true; swiping toward the start passes
                    // false.
                    viewModel.changeApprovalRequest(currentItem, true)
                    // After true the row stays swiped away; nothing in this function brings it
                    // back.
                    true
                }
                DismissValue.DismissedToStart -> {
                    viewModel.changeApprovalRequest(currentItem, false)
                    true
                }
                else -> false
            }
        }
    )
    // Kept so the toast collector can reset every row after a message; re-adding the same
    // remembered state adds no duplicate.
    dismissedItems.add(dismissState)
    // Swiping is only offered while no request is selected
    val swipeDirections = mutableSetOf<DismissDirection>()
    // The selectedRequests parameter decides whether swiping is offered. The tap handler below
    // reads viewModel.selectedApprovalRequests at tap time, so the two decisions come from
    // separate sources.
    if (selectedRequests.isEmpty()) {
        // Read as a plain value on each recomposition. For example, Pending offers both
        // directions, while on the time-and-space flavor Approved and Rejected offer none.
        val type = viewModel.selectedViewType.value
        // Start-ward swipe: always in Pending, and in Approved except on the time-and-space
        // flavor.
        if ((type == AdministrationViewType.Approved && !BuildFlavor.isTimeAndSpace()) || type == AdministrationViewType.Pending) {
            // EndToStart ends in DismissedToStart, which passes false, so in Approved only the
            // false change can be swiped.
            swipeDirections.add(DismissDirection.EndToStart)
        }
        // End-ward swipe: always in Pending, and in Rejected except on the time-and-space
        // flavor.
        if ((type == AdministrationViewType.Rejected && !BuildFlavor.isTimeAndSpace()) || type == AdministrationViewType.Pending) {
            // StartToEnd ends in DismissedToEnd, which passes true, so in Rejected only the true
            // change can be swiped.
            swipeDirections.add(DismissDirection.StartToEnd)
        }
    }
    // An empty direction set disables swiping. A swipe past 35% of the width dismisses the
    // row. While any request is selected, a tap toggles selection instead of opening the
    // request.
    SwipeToDismiss(
        state = dismissState,
        modifier = Modifier.animateItem(),
        directions = swipeDirections,
        dismissThresholds = { FractionalThreshold(0.35f) },
        background = {
            SwipeBackground(dismissState = dismissState)
        },
        dismissContent = {
            AdministrationItem(
                approvalRequest = approvalRequest,
                iSselected = selectedRequests.contains(approvalRequest),
                onClick = {
                    if (viewModel.selectedApprovalRequests.value.isNotEmpty())
                        viewModel.toggleApprovalRequestSelection(approvalRequest)
                    else
                        onItemClick(approvalRequest)
                },
                onLongCLick = {
                    viewModel.toggleApprovalRequestSelection(approvalRequest)
                },
                onSelect = {
                    viewModel.toggleApprovalRequestSelection(approvalRequest)
                }
            )
        }
    )
}
