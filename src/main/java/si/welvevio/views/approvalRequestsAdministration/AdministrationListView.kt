/*
 * Renders an administration list of approval requests in Jetpack Compose, with pull-to-refresh,
 * per-row selection and a coloured background shown behind a row while it is swiped.
 * AdministrationListView reads the refresh state, the error, the selection and the request list
 * for one type from AdministrationViewModel flows. It shows UIStateView when that list is empty
 * and otherwise a LazyColumn of AdministrationListViewItem rows keyed by request id. A remembered
 * set of DismissState objects is handed to every row, and each message from the view model's
 * swipe-error or toast flow shows a Toast and snaps every state in that set back to Default.
 * AdministrationItem draws the content of one row, and SwipeBackground draws what sits behind a
 * row during a swipe.
 */
package si.welvevio.views.approvalRequestsAdministration

import android.widget.Toast
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissState
import androidx.compose.material.DismissValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import si.welvevio.R
import si.welvevio.models.api.ApprovalRequest
import si.welvevio.views.common.AvatarView
import si.welvevio.views.common.compose.WelvevioDivider
import si.welvevio.views.common.compose.UIStateView

/**
 * Shows the requests of the given type; onItemClick is passed unchanged to every row.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AdministrationListView(
    type: AdministrationViewType,
    viewModel: AdministrationViewModel,
    onItemClick: (ApprovalRequest) -> Unit
) {
    val context = LocalContext.current
    // The same refreshing value drives the UIStateView loading flag and the pull indicator, so
    // both stay in step.
    val refreshing by viewModel.refreshing.collectAsState()
    val error by viewModel.error.collectAsState()
    // A pull gesture calls viewModel.refresh(), and the indicator keeps spinning while refreshing
    // is true.
    val pullRefreshState =
        rememberPullRefreshState(refreshing = refreshing, onRefresh = { viewModel.refresh() })

    // This is a plain mutable set kept across recompositions, so adding to it triggers no
    // recomposition; only the message collectors below read it, to reset swipes.
    val dismissedItems = remember { mutableSetOf<DismissState>() }
    val selectedRequests by viewModel.selectedApprovalRequests.collectAsState()
    // The null initial value means nothing has been emitted yet, which is kept apart from an empty
    // list.
    val requests by viewModel.approvalRequests(type).collectAsState(initial = null)

    // Only an emitted, empty list reaches the state view; while requests is still null the else
    // branch draws an empty LazyColumn with the refresh indicator. The Pending type gets the
    // checkmark image and every other type passes 0.
    if (requests?.isEmpty() == true) {
        UIStateView(
            isLoading = refreshing,
            error = error,
            emptyTitle = stringResource(R.string.requests_administration_empty),
            image = if (type == AdministrationViewType.Pending) R.drawable.ic_checkmark else 0,
        ) { viewModel.refresh() }
    } else {
        // pullRefresh sits on the Box that holds both the list and the indicator, so a pull
        // anywhere over the list starts a refresh.
        Box(
            modifier = Modifier
                .pullRefresh(pullRefreshState)
                .fillMaxSize()
                .background(colorResource(id = R.color.view_default_background))
        ) {
            LazyColumn {
                // Falls back to an empty list while nothing has been emitted.
                val approvalRequests = requests ?: listOf()
                // Keying by id keeps each row's remembered state, such as its swipe, with the same
                // request when the list changes; LazyColumn throws on duplicate keys, so ids must
                // be unique within the list.
                items(
                    approvalRequests,
                    key = { it.id },
                ) { approvalRequest ->
                    AdministrationListViewItem(
                        approvalRequest = approvalRequest,
                        viewModel = viewModel,
                        dismissedItems = dismissedItems,
                        selectedRequests = selectedRequests,
                        onItemClick = onItemClick,
                    )
                }
            }
            // It is declared after the LazyColumn, so it draws on top of the rows.
            PullRefreshIndicator(
                refreshing = refreshing,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter),
            )
        }
    }

    // With the Unit key this starts once when the view enters composition and keeps the context
    // captured at that point.
    LaunchedEffect(Unit) {
        viewModel.swipeActionErrorMessage.collect { message ->
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            // Every tracked swipe is reset, so a row left in a dismissed position slides back into
            // view.
            dismissedItems.forEach {
                it.snapTo(DismissValue.Default)
            }
        }
    }
    // collect suspends until its flow completes, so the second flow gets its own effect to be
    // collected at the same time as the first.
    LaunchedEffect(Unit) {
        viewModel.toastMessage.collect { message ->
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            dismissedItems.forEach {
                it.snapTo(DismissValue.Default)
            }
        }
    }
}

/**
 * Draws one row: a tap calls onClick, a long press calls onLongCLick, and a tap on the avatar or
 * checkmark calls onSelect; iSselected swaps the avatar for a checkmark.
 */
@Composable
fun AdministrationItem(
    approvalRequest: ApprovalRequest,
    iSselected: Boolean = false,
    onClick: () -> Unit,
    onLongCLick: () -> Unit,
    onSelect: () -> Unit
) {
    // The combinedClickable covers the whole row, and the inner clickable on the avatar or
    // checkmark takes taps inside its own bounds instead.
    Box(
        modifier = Modifier
            .background(color = colorResource(id = R.color.list_background))
            .combinedClickable(
                onLongClick = { onLongCLick() },
                onClick = { onClick() }
            )
    ) {
        Row(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            if (iSselected) {
                // The 20dp corner radius on a 40dp box makes a circle, and the 12dp padding leaves
                // a 16dp area (40 − 2×12) for the icon.
                Image(
                    painter = painterResource(id = R.drawable.ic_checkmark),
                    contentDescription = null,
                    modifier = Modifier
                        .size(40.dp)
                        .background(
                            color = colorResource(id = R.color.avatar_background_selected),
                            shape = RoundedCornerShape(20.dp)
                        )
                        .border(
                            width = 1.dp,
                            color = colorResource(id = R.color.avatar_border_selected),
                            shape = RoundedCornerShape(20.dp)
                        )
                        .padding(12.dp)
                        .clickable { onSelect() },
                    colorFilter = ColorFilter.tint(colorResource(id = R.color.black))
                )
            } else {
                AvatarView(
                    userId = approvalRequest.userId,
                    userFullName = approvalRequest.userFullName,
                    modifier = Modifier
                        .size(40.dp)
                        .clickable { onSelect() }
                )
            }

            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The name is kept to one line with an ellipsis, while the title below may wrap.
                Text(
                    text = approvalRequest.userFullName,
                    color = colorResource(id = R.color.text_dark),
                    fontSize = 18.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Text(
                    text = approvalRequest.prettyTitle,
                    color = colorResource(id = R.color.text_dark),
                    fontSize = 15.sp,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = approvalRequest.periodText,
                        color = colorResource(id = R.color.text_light),
                        fontSize = 13.sp,
                    )
                    // The comment icon appears only when the applier's comment is non-null and not
                    // empty.
                    approvalRequest.additionalData.appliersComment?.takeIf { it.isNotEmpty() }?.let {
                        Image(
                            painter = painterResource(id = R.drawable.ic_comment),
                            contentDescription = null,
                            modifier = Modifier.size(10.dp),
                            colorFilter = ColorFilter.tint(colorResource(id = R.color.text_light))
                        )
                    }
                }
            }
        }
        // Aligned to the bottom of the Box, the divider overlays the lower edge of the row.
        WelvevioDivider(modifier = Modifier.align(Alignment.BottomCenter))
    }
}

/**
 * Draws what is revealed behind a swiped row; it takes its colour, icon and side from the
 * direction and target of the given DismissState.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SwipeBackground(dismissState: DismissState) {
    // The direction is null until the row is dragged, and in that case nothing is drawn.
    val direction = dismissState.dismissDirection ?: return

    // While the target is still Default, the colour depends only on the drag direction; once the
    // drag passes the dismiss threshold, the target becomes a dismissed value and the colour
    // animates to the one for that value.
    val color by animateColorAsState(
        when (dismissState.targetValue) {
            DismissValue.Default -> when (direction) {
                DismissDirection.StartToEnd -> Color(0xFFD4EDDA)
                DismissDirection.EndToStart -> Color(0xFFF8D7DA)
            }

            DismissValue.DismissedToEnd -> Color(0xFFAFE0BB)
            DismissValue.DismissedToStart -> Color(0xFFE5AAAF)
        }
    )
    // Dragging from start to end shows the approve icon on the start side and the opposite drag
    // shows the reject icon on the end side, so the icon sits in the strip the row uncovers.
    val icon = when (direction) {
        DismissDirection.StartToEnd -> painterResource(id = R.drawable.ic_action_approve)
        DismissDirection.EndToStart -> painterResource(id = R.drawable.ic_action_reject)
    }

    val iconColor = when (direction) {
        DismissDirection.StartToEnd -> colorResource(id = R.color.green_dark)
        DismissDirection.EndToStart -> colorResource(id = R.color.red_dark)
    }
    val alignment = when (direction) {
        DismissDirection.StartToEnd -> Alignment.CenterStart
        DismissDirection.EndToStart -> Alignment.CenterEnd
    }
    // Before the threshold the icon is drawn at 0.75 scale with 0.7 alpha, and both rise to 1 once
    // a dismiss becomes the target.
    val scale by animateFloatAsState(
        if (dismissState.targetValue == DismissValue.Default) 0.75f else 1f
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color)
            .padding(horizontal = 30.dp),
        contentAlignment = alignment
    ) {
        Icon(
            painter = icon,
            contentDescription = null,
            modifier = Modifier
                .scale(scale)
                .size(24.dp),
            tint = iconColor.copy(
                alpha = if (dismissState.targetValue == DismissValue.Default)
                    0.7f else
                    1f
            )
        )
    }
}

/**
 * Previews the Pending list with a view model obtained through viewModel().
 */
@Preview(showBackground = true)
@Composable
private fun AdministrationListViewPreview() {
    MaterialTheme {
        val viewModel: AdministrationViewModel = viewModel()
        AdministrationListView(
            type = AdministrationViewType.Pending,
            viewModel = viewModel,
            onItemClick = { }
        )
    }
}

@Preview(widthDp = 430)
@Composable
private fun AdministrationItemPreview() {
}
