/*
 * Shows a list of approval requests from ApprovalRequestListPersonalViewModel inside a Fragment,
 * using Compose, with a vacation-count header and an add button. onCreateView only hosts the
 * Compose tree, and onResume asks the view model to load requests and vacation info every time the
 * fragment comes to the foreground. MainView observes the view model's StateFlows and either shows
 * RequestsList or MissingDataView. Tapping a row opens the details activity, and the add button
 * starts an activity chosen by build flavor. Pull-to-refresh calls viewModel.refresh, and the
 * retry action repeats the same two loads as onResume.
 */
package si.welvevio.views.approvalRequestsPersonal

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import si.welvevio.R
import si.welvevio.helpers.BuildFlavor
import si.welvevio.models.api.ApprovalRequest
import si.welvevio.views.addApprovalRequest.AddApprovalRequestActivity
import si.welvevio.views.approvalRequestDetails.ApprovalRequestDetailsActivity
import si.welvevio.views.common.compose.UIStateView
import si.welvevio.views.newApprovalRequest.NewAbsenceRequestActivity

class ApprovalRequestListPersonalFragment : Fragment() {

    /**
     * viewModels() scopes the view model to this fragment, so it outlives configuration changes
     * and every composable below reads the same instance.
     */
    private val viewModel: ApprovalRequestListPersonalViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val composeView = ComposeView(requireContext())
        // Disposal follows the fragment's view lifecycle rather than window detachment, so the
        // composition is torn down with the view and rebuilt on the next onCreateView.
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
        composeView.setContent { 
            // Copies the current theme colors and replaces only background, so Scaffold and other
            // surfaces reading colors.background use view_default_background.
            MaterialTheme(
                colors = MaterialTheme.colors.copy(
                    background = colorResource(R.color.view_default_background)
                )
            ) {
                MainView()
            }
        }
        return composeView
    }

    override fun onResume() {
        super.onResume()
        // Loading here instead of in onCreateView means returning from the details or add
        // activities reloads the list and header; both calls run on every resume, including the
        // first.
        viewModel.loadAbsenceRequests()
        viewModel.loadVacationCountInfo()
    }

    fun openAbsenceDetails(approvalRequest: ApprovalRequest) {
        // The tapped request is handed to the details screen, and the third argument is always
        // false for rows of this list.
        startActivity(ApprovalRequestDetailsActivity.createIntent(requireContext(), approvalRequest, false))
    }

    private fun addButtonClicked() {
        // The flavor checks run in order, so isTimeAndSpace is only consulted when isAllHours is
        // false; a flavor where both are false reaches the else branch and throws when the button
        // is tapped.
        when {
            BuildFlavor.isAllHours() -> {
                startActivity(Intent(requireContext(), NewAbsenceRequestActivity::class.java))
            }
            BuildFlavor.isTimeAndSpace() -> {
                startActivity(Intent(requireContext(), AddApprovalRequestActivity::class.java))
            }
            else -> {
                throw Exception("Case for addButtonClicked not handled for current build type.")
            }
        }
    }

    @Composable
    fun MainView(
    ) {
        // collectAsState subscribes to the StateFlows, so MainView recomposes whenever the request
        // list or vacation result changes.
        val requests by viewModel.requests.collectAsState()
        val vacationResult by viewModel.vacationResult.collectAsState()
        val density = LocalDensity.current
        // The top bar stays empty until vacationResult is non-null. The padding the Scaffold hands
        // to content keeps the list clear of that bar.
        Scaffold (
            topBar = {
                vacationResult?.let { VacationCountHeader(it) }
            },
            floatingActionButton = { AddAbsenceFab() },
            content = { padding ->
                Box(modifier = Modifier.padding(padding)) {
                    // Both a null and an empty list land in MissingDataView, which then decides
                    // between the loading, error and empty states.
                    if (requests.isNullOrEmpty()) {
                        MissingDataView()
                    } else {
                        // RequestsList collects requests again on its own rather than receiving
                        // this list as a parameter; only the click handler is passed down.
                        RequestsList(onClick = ::openAbsenceDetails)
                    }
                }
            }
        )
    }

    @Composable
    fun VacationCountHeader(
        result: ApprovalRequestListPersonalViewModel.VacationResult
    ) {
        Box(
            modifier = Modifier
                .background(colorResource(R.color.toolbar))
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // Padding is applied only at the start and bottom, so the value text sits directly
            // under the toolbar-colored top edge.
            Column(
                modifier = Modifier
                    .padding(start = 16.dp, bottom = 8.dp)
                    .wrapContentHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The value is drawn at 24sp with the 13sp description beneath it, both in
                // text_dark on the toolbar background.
                Text(
                    text = result.formattedValueText,
                    color = colorResource(R.color.text_dark),
                    fontSize = 24.sp
                )
                Text(
                    text = result.description,
                    color = colorResource(R.color.text_dark),
                    fontSize = 13.sp
                )
            }
        }
    }

    @Composable
    private fun ScreenPreview() {
        Column {
            AbsenceRow(
                name = "Holidays",
                period = "12.3.2024 - 17.4.2024",
                status = "Approved",
                statusTextColor = colorResource(R.color.green_dark),
                statusBackgroundColor = colorResource(R.color.green_pale),
                onClick = {}
            )
            AbsenceRow(
                name = "A ridiculously long absence na me wh i ch is actually too long to make sense",
                period = "12.3.2024 - 17.4.2024",
                status = "Approved",
                statusTextColor = colorResource(R.color.green_dark),
                statusBackgroundColor = colorResource(R.color.green_pale),
                onClick = {}
            )
        }
    }

    @Composable
    private fun AbsenceRow(
        name: String,
        period: String,
        status: String,
        statusTextColor: Color,
        statusBackgroundColor: Color,
        onClick: () -> Unit
    ) {
        // The modifier order matters: background and clickable come before padding, so the colored
        // area and the touch ripple cover the 16dp/8dp inset as well as the text.
        Row(
            modifier = Modifier
                .background(colorResource(R.color.list_background))
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = name,
                    color = colorResource(R.color.text_dark),
                    fontSize = 17.sp
                )
                Text(
                    text = period,
                    color = colorResource(R.color.text_light),
                    fontSize = 15.sp
                )
            }
            // CenterVertically overrides the row's Top alignment for the badge alone. Background
            // comes before padding, so the rounded 4dp tint includes the 4dp/2dp inner spacing.
            Text(
                text = status,
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .background(statusBackgroundColor, RoundedCornerShape(4.dp))
                    .padding(horizontal = 4.dp, vertical = 2.dp),
                color = statusTextColor,
                fontSize = 13.sp
            )
        }
    }

    @Composable
    private fun AddAbsenceFab() {
        val backgroundColor = colorResource(R.color.fab_background)
        val shape = RoundedCornerShape(16.dp)
        // A tap delegates to addButtonClicked, which picks the target activity from the build
        // flavor.
        FloatingActionButton(
            onClick = {
                addButtonClicked()
            },
            shape = shape,
            backgroundColor = backgroundColor,
            content = { 
                ApprovalRequestFabIcon()
            }
        )
    }

    @Composable
    fun RequestsList(
        onClick: (ApprovalRequest) -> Unit,
    ) {
        val requests by viewModel.requests.collectAsState()
        // The value is read on every recomposition, and rememberSwipeRefreshState keeps one state
        // object whose isRefreshing follows it, so the spinner shows while the view model reports
        // refreshing.
        val isRefreshing = viewModel.isRefreshing.collectAsState().value
        val swipeRefreshState = rememberSwipeRefreshState(isRefreshing = isRefreshing)
        SwipeRefresh(
            state = swipeRefreshState,
            onRefresh = { viewModel.refresh() }
        ) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // orEmpty maps null to an empty list, although MainView only reaches this branch
                // with a non-empty one. No key is given, so rows are matched by position when the
                // list changes.
                items(requests.orEmpty()) { request ->
                    AbsenceRow(
                        name = request.name,
                        period = request.period,
                        status = request.statusText,
                        statusTextColor = colorResource(request.statusTextColor),
                        statusBackgroundColor = colorResource(request.statusBackgroundColor),
                        onClick = { onClick(request) }
                    )
                }
            }
        }
    }

    @Composable
    fun MissingDataView() {
        // These two flows are collected only while no requests exist, because MainView composes
        // this view only in that case.
        val isLoading = viewModel.isLoading.collectAsState().value
        val error = viewModel.requestsError.collectAsState().value
        // Retry issues the same two loads as onResume, so both the list and the vacation header
        // are fetched again after an error.
        UIStateView(
            isLoading = isLoading,
            error = error,
            emptyTitle = stringResource(id = R.string.absence_list_empty_title),
            emptyDescription = stringResource(id = R.string.absence_list_empty_description),
            onRetry = {
                viewModel.loadAbsenceRequests()
                viewModel.loadVacationCountInfo()
            }
        )
    }
}
