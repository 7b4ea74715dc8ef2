/*
 * Picks a view-model factory: the owner's default factory if the owner offers one, else the
 * fragment's default.
 */
package si.welvevio.views.approvalRequestsAdministration

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProducer(
    private val ownerProducer: () -> Any,
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // The owner supplier runs anew on each invocation, not once.
        val owner = ownerProducer()
        // Owners lacking HasDefaultViewModelProviderFactory yield null here, triggering the
        // fallback.
        val factoryProvider = when (owner) {
            is HasDefaultViewModelProviderFactory -> owner.defaultViewModelProviderFactory
            else -> null
        }
        // Falls back to the fragment's own factory when the owner provides none
        return factoryProvider ?: fragment.defaultViewModelProviderFactory
    }
}
