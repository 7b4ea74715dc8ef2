/*
 * Returns the activity's default ViewModelProvider factory whenever it is invoked, which lets it
 * stand in for a factory lambda.
 */
package si.welvevio.views.approvalRequestDetails

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

// Extracted lambda from ApprovalRequestDetailsActivity.viewModels
class ApprovalRequestDetailsActivityViewModelFactoryProducer(private val activity: ComponentActivity): () -> ViewModelProvider.Factory {
    override operator fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
