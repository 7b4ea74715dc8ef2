/*
 * Shows the approval-request administration screen as a Compose UI hosted in a fragment, reading
 * its state from AdministrationViewModel flows and passing user actions back to the view model.
 * The fragment reloads requests on every resume and, for as long as the fragment exists, reports
 * the pending list size through updatePendingBadgeCount. The top bar switches between a
 * tab-and-filter bar and a bulk-selection bar depending on whether any requests are selected. The
 * selection bar drives a confirmation dialog through a shared SelectionActionDialog state. Opening
 * a request goes through a result launcher, so a request that comes back approved or rejected
 * produces a toast here.
 */
package si.welvevio.views.approvalRequestsAdministration

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import si.welvevio.R
import si.welvevio.helpers.BuildFlavor
import si.welvevio.models.api.ApprovalRequest
import si.welvevio.models.api.ApprovalStatus
import si.welvevio.views.approvalRequestDetails.ApprovalRequestDetailsActivity
import si.welvevio.views.common.compose.WelvevioDivider

/**
 * Compose APIs used here are opt-in; this fragment opts in for itself.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
class AdministrationFragment : Fragment() {

    /**
     * Scoped to this fragment, so the composables and the badge collector in onCreate all read the
     * same instance.
     */
    internal val viewModel: AdministrationViewModel by viewModels()
    /**
     * Set by the host to receive the pending count; when it is null, emissions are simply dropped.
     * It is read on each emission, so a callback assigned after onCreate still receives later
     * counts.
     */
    var updatePendingBadgeCount: ((count: Int) -> Unit)? = null

    /**
     * Registered in a property initializer because the Activity Result API requires registration
     * before the fragment reaches STARTED; registering later, for example in a click handler,
     * throws.
     */
    private val detailsLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // The safe cast yields null when the extra is missing or is not an
                // ApprovalRequest, so a malformed result is ignored rather than crashing.
                val approvalRequest =
                    result.data?.getSerializableExtra(ApprovalRequestDetailsActivity.ARG_APPROVAL) as? ApprovalRequest
                // A RESULT_OK with no usable request falls through silently and shows no toast.
                if (approvalRequest != null) {
                    // Only shows feedback; the list itself is refreshed by the reload in onResume.
                    handleUpdatedApprovalRequest(approvalRequest)
                }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The whole screen is a single ComposeView; no XML layout is inflated.
        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the view's lifecycle rather than the fragment's,
            // so it is released when the view is destroyed, even if the fragment instance is kept.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Copies the current Material colors and overrides only background and surface, so
                // every other color stays at the theme default.
                MaterialTheme(
                    colors = MaterialTheme.colors.copy(
                        background = colorResource(id = R.color.list_background),
                        surface = colorResource(id = R.color.view_white_background),
                    ),
                ) {
                    MainView()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Collection runs on the fragment's lifecycleScope, not the view's, so badge updates
        // continue while the view is torn down and stop only when the fragment is destroyed.
        lifecycleScope.launch {
            // Each emission of the pending list forwards its size; for example, three pending
            // requests invoke the callback with 3.
            viewModel.approvalRequests(AdministrationViewType.Pending).collect { approvalRequests ->
                updatePendingBadgeCount?.invoke(approvalRequests.size)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from ApprovalRequestDetailsActivity, so
        // changes made there show up in the list.
        viewModel.loadApprovalRequests()
    }

    @Composable
    private fun MainViewPreview() {
        MainView()
    }

    @Composable
    internal fun MainView() {

        // The pager has one page per AdministrationViewType value, so adding an enum value adds a
        // page.
        val pagerState = rememberPagerState { AdministrationViewType.values().size }

        // hasData starts as false until the flow first emits, so the first frame treats the list
        // as empty.
        val hasData = viewModel.hasData.collectAsState(initial = false)
        val loading = viewModel.loading.collectAsState()
        val error = viewModel.error.collectAsState()
        val selectedApprovalRequests = viewModel.selectedApprovalRequests.collectAsState()
        val showLoadingDialog = viewModel.showLoadingDialog.collectAsState()
        val showOnboardingDialog = viewModel.showOnboardingDialog.collectAsState()

        // The top bar is chosen from the selection alone: an empty selection shows tabs and
        // filters, and any selected request switches to the selection bar.
        Scaffold(
            topBar = {
                if (selectedApprovalRequests.value.isEmpty()) {
                    NavigationAndFiltersTopBar(pagerState)
                } else {
                    SelectionModeTopBar()
                }
            },
            content = {
                MainViewContent(
                    pagerState = pagerState,
                    paddingValues = it,
                    dataNotEmpty = hasData,
                    loading = loading,
                    error = error,
                    showLoadingDialog = showLoadingDialog,
                    showOnboardingDialog = showOnboardingDialog,
                )
            },
        )
    }

    @Composable
    private fun NavigationAndFiltersTopBar(pagerState: PagerState) {
        val selectedViewType = viewModel.selectedViewType.collectAsState()
        // The tab index is the view type's position in values(), matching the page order set up in
        // MainView.
        val selectedTabIndex = AdministrationViewType.values().indexOf(selectedViewType.value)

        val typeFilter = viewModel.typeFilter.collectAsState()
        val sortFilter = viewModel.sortFilter.collectAsState()

        // Both top bars use the same 97dp height, so switching between them does not shift the
        // content; 48dp goes to the tab row and the remaining 49dp to the filter row and divider.
        Column(
            modifier = Modifier.height(97.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The divider slot is emptied because WelvevioDivider is drawn below the filter row
            // instead.
            TabRow(
                selectedTabIndex = selectedTabIndex,
                indicator = { tabPositions -> SelectedTabIndicator(tabPositions, selectedTabIndex) },
                divider = {},
                modifier = Modifier.height(48.dp),
                backgroundColor = colorResource(id = R.color.toolbar),
                tabs = {
                    NavigationAndFiltersTabs(
                        AdministrationViewType.values(),
                        selectedTabIndex,
                        this@AdministrationFragment,
                        pagerState
                    )()
                },
            )
            // Filters sit in a row 8dp apart on the toolbar color, so the tabs and filters read as
            // one bar.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colorResource(id = R.color.toolbar))
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The type filter and its dropdown exist only in this build flavor; other flavors
                // show just the sort button.
                if (BuildFlavor.isAllHours()) {
                    Box(
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // Whether the dropdown is open is local UI state held by remember, not by
                        // the view model, so it is lost when this bar leaves composition.
                        val showTypeFilterPopupMenu = remember { mutableStateOf(false) }

                        // Starts at 0 and updates once the count flow emits; the label then reads
                        // as the filter title, a colon and the count, for example a title followed
                        // by ": 4".
                        val filterPendingRequestsCount =
                            viewModel.getTypeCount(typeFilter.value).collectAsState(initial = 0)

                        FilterButton(
                            painter = painterResource(id = R.drawable.ic_filter),
                            text = stringResource(id = typeFilter.value.titleRes) + ": " + filterPendingRequestsCount.value,
                            showDropdownArrow = true,
                            showAsPrimary = false,
                            onClick = {
                                showTypeFilterPopupMenu.value = true
                            },
                        )
                        // Anchored inside the Box so the menu opens at the filter button's
                        // top-left corner.
                        DropdownMenu(
                            expanded = showTypeFilterPopupMenu.value,
                            onDismissRequest = {
                                showTypeFilterPopupMenu.value = false
                            },
                        ) {
                            // Choosing an entry both sets the filter on the view model and closes
                            // the menu, so the button label updates from the new typeFilter value.
                            viewModel.typeFilters.forEach { filter ->
                                DropdownMenuItem(
                                    onClick = {
                                        viewModel.setTypeFilter(filter)
                                        showTypeFilterPopupMenu.value = false
                                    },
                                ) {
                                    with(TypeFilterItemLabel(this@AdministrationFragment, filter)) { Content() }
                                }
                            }
                        }
                    }
                }
                // Sorting has no menu: each tap calls toggleSortFilter, and the label follows the
                // new sortFilter title.
                FilterButton(
                    painter = painterResource(id = R.drawable.ic_sort),
                    text = stringResource(id = sortFilter.value.titleRes),
                    showDropdownArrow = false,
                    showAsPrimary = false,
                    onClick = {
                        viewModel.toggleSortFilter()
                    },
                )
            }
            WelvevioDivider()
        }
    }

    @Composable
    private fun SelectionModeTopBar() {
        val selectedViewType = viewModel.selectedViewType.collectAsState()
        val selectedApprovalRequests = viewModel.selectedApprovalRequests.collectAsState()
        // Held with remember inside this bar, so when the selection empties and the bar leaves
        // composition, the dialog state is discarded and starts as Hidden next time.
        val selectionActionDialog = remember { mutableStateOf(SelectionActionDialog.Hidden) }

        Box(
            modifier = Modifier
                .height(97.dp)
                .background(colorResource(id = R.color.toolbar)),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(
                modifier = Modifier
                    .padding(horizontal = 18.dp, vertical = 4.dp)
                    .fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {

                // The title shows the live selection size, for example ": 2" after the title
                // string when two requests are selected.
                Text(
                    text = stringResource(id = R.string.requests_administration_selection_title) + ": " + selectedApprovalRequests.value.size,
                    fontSize = 15.sp,
                    color = colorResource(id = R.color.text_dark),
                )

                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {

                    // Approve is offered on the Pending and Rejected tabs and is filled as the
                    // primary button only on Pending.
                    if (selectedViewType.value == AdministrationViewType.Pending ||
                        selectedViewType.value == AdministrationViewType.Rejected
                    ) {
                        // Sets PendingApprove regardless of which tab is open; the dialog content
                        // decides what to show from that state.
                        FilterButton(
                            painter = painterResource(id = R.drawable.ic_thumbs_up),
                            text = stringResource(id = R.string.requests_administration_approve),
                            showDropdownArrow = false,
                            showAsPrimary = selectedViewType.value == AdministrationViewType.Pending,
                            onClick = {
                                selectionActionDialog.value = SelectionActionDialog.PendingApprove
                            },
                        )
                    }
                    // Reject is offered on the Pending and Approved tabs; on any other view type
                    // neither action button appears.
                    if (selectedViewType.value == AdministrationViewType.Pending ||
                        selectedViewType.value == AdministrationViewType.Approved
                    ) {
                        FilterButton(
                            painter = painterResource(id = R.drawable.ic_thumbs_down),
                            text = stringResource(id = R.string.requests_administration_reject),
                            showDropdownArrow = false,
                            showAsPrimary = false,
                            onClick = {
                                selectionActionDialog.value = SelectionActionDialog.PendingReject
                            },
                        )
                    }

                    Spacer(Modifier.width(10.dp))

                    Text(
                        modifier = Modifier.clickable {
                            // Selection is held in the view model, so select-all updates the count
                            // and the buttons through selectedApprovalRequests.
                            viewModel.selectAllRequests()
                        },
                        text = stringResource(id = R.string.requests_administration_selection_select_all),
                        color = colorResource(id = R.color.text_black),
                    )

                    // The weighted spacer takes up the remaining width, pushing the close icon to
                    // the end of the row.
                    Spacer(Modifier.weight(1f))

                    Image(
                        modifier = Modifier
                            .size(24.dp)
                            .clickable { viewModel.cancelSelection() },
                        painter = painterResource(id = R.drawable.ic_close),
                        colorFilter = ColorFilter.tint(colorResource(id = R.color.text_dark)),
                        contentDescription = null,
                    )
                }
            }

            // Aligned to the Box's bottom edge so the divider sits at the same place as in the
            // navigation bar.
            WelvevioDivider(Modifier.align(Alignment.BottomCenter))

            // Any state other than Hidden opens the dialog; dismissing it by tapping outside or
            // pressing back resets the state to Hidden.
            if (selectionActionDialog.value != SelectionActionDialog.Hidden) {
                Dialog(
                    onDismissRequest = { selectionActionDialog.value = SelectionActionDialog.Hidden },
                ) {
                    // The dialog gets the mutable dialog state, not a copy, so it can close itself
                    // by writing to that state.
                    SelectionActionDialogContent(
                        selectionActionDialog,
                        selectedApprovalRequests,
                        this@AdministrationFragment
                    )
                }
            }
        }
    }

    /**
     * Shared pill-shaped button for the filter, sort, approve and reject actions.
     */
    @Composable
    private fun FilterButton(
        painter: Painter,
        text: String,
        showDropdownArrow: Boolean,
        showAsPrimary: Boolean = false,
        onClick: () -> Unit,
    ) {
        // The primary style is white content on blue with no border; the default style is dark
        // content on a transparent background with a 1dp grey border.
        val contentColor =
            if (showAsPrimary) Color.White else colorResource(id = R.color.text_dark)
        val backgroundColor =
            if (showAsPrimary) colorResource(id = R.color.blue) else Color.Transparent
        val borderWidth = if (showAsPrimary) 0.dp else 1.dp
        val interactionSource = remember { MutableInteractionSource() }

        // The background and border are applied before the padding and the click handler after it,
        // so taps register only on the icon-and-text area inside the 12dp by 6dp padding.
        val modifier =
            Modifier
                .background(
                    color = backgroundColor,
                    shape = RoundedCornerShape(4.dp),
                )
                .border(
                    width = borderWidth,
                    color = colorResource(id = R.color.grey400).copy(
                        alpha = if (isSystemInDarkTheme()) 0.3f else 1f
                    ),
                    shape = RoundedCornerShape(4.dp),
                )
                .padding(horizontal = 12.dp, vertical = 6.dp)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = { onClick() },
                )

        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {

            Image(
                modifier = Modifier.size(12.dp),
                painter = painter,
                colorFilter = ColorFilter.tint(contentColor),
                contentDescription = null,
            )
            Text(
                text = text,
                fontSize = 15.sp,
                color = contentColor,
            )
            if (showDropdownArrow) {
                // The trailing arrow signals a dropdown and is shown only when requested, which
                // here is the type filter button.
                Image(
                    modifier = Modifier.size(12.dp),
                    painter = painterResource(id = R.drawable.ic_dropdown_new),
                    colorFilter = ColorFilter.tint(contentColor),
                    contentDescription = null,
                )
            }
        }
    }

    @Composable
    fun OnboardingDialog() {
        // The onboarding page index starts at 0 and is held with remember, so it resets if the
        // dialog leaves composition.
        val step = remember { mutableStateOf(0) }

        // images, titles and descriptions are parallel lists of five entries in the same order, so
        // the same position in each describes one onboarding step; keep them aligned when adding
        // or removing steps.
        val images: List<Painter> = listOf(
            painterResource(id = R.drawable.graphic_admin_onboarding_logo),
            painterResource(id = R.drawable.graphic_admin_onboarding_details),
            painterResource(id = R.drawable.graphic_admin_onboarding_swipe_right),
            painterResource(id = R.drawable.graphic_admin_onboarding_swipe_left),
            painterResource(id = R.drawable.graphic_admin_onboarding_bulk),
        )
        val titles: List<String> = listOf(
            stringResource(id = R.string.requests_administration_onboarding_title_welcome),
            stringResource(id = R.string.requests_administration_onboarding_title_details),
            stringResource(id = R.string.requests_administration_onboarding_title_swipe_right),
            stringResource(id = R.string.requests_administration_onboarding_title_swipe_left),
            stringResource(id = R.string.requests_administration_onboarding_title_bulk),
        )
        val descriptions: List<String> = listOf(
            stringResource(id = R.string.requests_administration_onboarding_description_welcome),
            stringResource(id = R.string.requests_administration_onboarding_description_details),
            stringResource(id = R.string.requests_administration_onboarding_description_swipe_right),
            stringResource(id = R.string.requests_administration_onboarding_description_swipe_left),
            stringResource(id = R.string.requests_administration_onboarding_description_bulk),
        )

        // The empty dismiss handler means tapping outside or pressing back does not close the
        // onboarding dialog.
        Dialog(
            onDismissRequest = {},
        ) {
            // Receives the shared step state and the fragment, so the content can advance steps
            // and reach the view model.
            OnboardingDialogContent(images, titles, descriptions, step, this@AdministrationFragment)
        }
    }

    /**
     * The selection dialog's state: Hidden means no dialog, and each other value means a
     * confirmation is pending for that action.
     */
    enum class SelectionActionDialog {
        Hidden,
        PendingApprove,
        PendingReject,
    }

    companion object {
        /**
         * The onboarding dialog's current step, held in its state.
         */
        internal fun onboardingStep(state: MutableState<Int>): Int = state.value
    }

    /**
     * Runs the bulk action the selection dialog confirms, then hides the dialog.
     */
    internal fun onSelectionActionConfirmed(state: MutableState<SelectionActionDialog>) {
        // Builds the confirmation action from this fragment and the dialog state, then invokes it
        // straight away.
        ConfirmSelectionDialogAction(this, state)()
    }

// - INTENTS -

    fun openDetailsActivity(approvalRequest: ApprovalRequest) {
        // Built by ApprovalRequestDetailsActivity itself, so the extras match what that activity
        // reads; the third argument is passed as true.
        val intent =
            ApprovalRequestDetailsActivity.createIntent(requireContext(), approvalRequest, true)
        // Launching through detailsLauncher sends the activity's result back to the callback
        // registered above.
        detailsLauncher.launch(intent)
    }

    private fun handleUpdatedApprovalRequest(approvalRequest: ApprovalRequest) {
        // Only Approved and Rejected produce a short toast; any other returned status is ignored.
        when (approvalRequest.status) {
            ApprovalStatus.Approved -> {
                Toast.makeText(
                    requireContext(),
                    R.string.requests_administration_request_approved,
                    Toast.LENGTH_SHORT
                )
                    .show()
            }

            ApprovalStatus.Rejected -> {
                Toast.makeText(
                    requireContext(),
                    R.string.requests_administration_request_rejected,
                    Toast.LENGTH_SHORT
                )
                    .show()
            }

            else -> {}
        }
    }
}

/**
 * The dialog the selection bar shows, read from its state.
 */
internal fun MutableState<AdministrationFragment.SelectionActionDialog>.selectionDialog(): AdministrationFragment.SelectionActionDialog = value

/**
 * Writing the value triggers recomposition of anything reading this state; setting Hidden removes
 * the selection dialog.
 */
internal fun MutableState<AdministrationFragment.SelectionActionDialog>.setSelectionDialog(dialog: AdministrationFragment.SelectionActionDialog) {
    value = dialog
}
