/*
 * Puts off onboarding until next time by passing the request to the fragment's view model.
 */
package si.welvevio.views.approvalRequestsAdministration

internal class SkipOnboardingAction(
    private val fragment: AdministrationFragment
): () -> Unit {
    override fun invoke() {
        fragment.viewModel.skipOnboardingTillNextTime()
    }
}
