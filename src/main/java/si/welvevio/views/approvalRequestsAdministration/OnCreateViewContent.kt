/*
 * Composable entry point that renders the fragment's main view by delegation.
 */
package si.welvevio.views.approvalRequestsAdministration

import androidx.compose.runtime.Composable

@Composable
internal fun OnCreateViewContent(fragment: AdministrationFragment) {
    fragment.MainView()
}
