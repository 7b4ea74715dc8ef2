/*
 * Advances the onboarding step held in shared state. Once the step has reached 4, the next call
 * asks the fragment's view model to mark onboarding complete.
 */
package si.welvevio.views.approvalRequestsAdministration

import androidx.compose.runtime.MutableState

internal class OnboardingNextAction(
    private val fragment: AdministrationFragment,
    private val step: MutableState<Int>,
): () -> Unit {
    override fun invoke() {
        // A step below 4 advances by one, so 3 becomes 4. At 4 or above the step stays as it is.
        if (step.value < 4) {
            step.value = step.value + 1
        } else {
            fragment.viewModel.markOnboardingComplete()
        }
    }
}
