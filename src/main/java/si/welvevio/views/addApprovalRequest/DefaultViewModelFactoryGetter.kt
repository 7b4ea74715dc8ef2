/*
 * Function object that returns the activity's defaultViewModelProviderFactory, reading that
 * property again on every invocation.
 */
package si.welvevio.views.addApprovalRequest

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelFactoryGetter(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
