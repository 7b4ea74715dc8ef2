/*
 * An action that does nothing when invoked, for callbacks that need no behaviour.
 */
package si.welvevio.views.approvalRequestsAdministration

internal object OnboardingEmptyAction : () -> Unit {
    override fun invoke() {
    }
}
