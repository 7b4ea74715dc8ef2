/*
 * Composes the administration screen body as an extension of AdministrationFragment and uses the
 * fragment's viewModel. Each flag arrives as a State, so reading .value here makes this body
 * recompose whenever that flag changes. The dialogs come after the main content and overlay it.
 */
package si.welvevio.views.approvalRequestsAdministration

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.window.Dialog

import si.welvevio.models.local.Error
import si.welvevio.views.common.compose.UIStateView

// Scaffold content: pager with the request lists, or the loading/error state, plus the dialogs
@Composable
internal fun AdministrationFragment.MainViewContent(
    paddingValues: PaddingValues,
    pagerState: PagerState,
    dataNotEmpty: State<Boolean>,
    loading: State<Boolean>,
    error: State<Error?>,
    showLoadingDialog: State<Boolean>,
    showOnboardingDialog: State<Boolean>,
) {
    // The background is applied before the padding, so it also fills the area under the Scaffold's
    // insets.
    Box(
        modifier = Modifier
            .background(colorResource(si.welvevio.R.color.view_default_background))
            .padding(paddingValues)
    ) {
        // Once data exists, the pager stays visible whatever the loading or error state.
        if (dataNotEmpty.value) {
            // Page index is used as an index into AdministrationViewType.values(), so the page
            // count must equal the enum size.
            HorizontalPager(state = pagerState) { page ->
                AdministrationListView(AdministrationViewType.values()[page], viewModel) { approvalRequest ->
                    openDetailsActivity(approvalRequest)
                }
            }
        } else {
            // Shown only while there is no data; its retry action reloads through
            // viewModel.refresh().
            UIStateView(loading.value, error.value) {
                viewModel.refresh()
            }
        }
        // Independent of dataNotEmpty, so the blocking loading dialog can cover the pager as well
        // as the empty state.
        if (showLoadingDialog.value) {
            // An empty onDismissRequest keeps the dialog up until showLoadingDialog turns false.
            Dialog(onDismissRequest = {}) {
                CircularProgressIndicator()
            }
        }
        // Each dialog has its own flag, so both can show at once.
        if (showOnboardingDialog.value) {
            OnboardingDialog()
        }
    }
}
