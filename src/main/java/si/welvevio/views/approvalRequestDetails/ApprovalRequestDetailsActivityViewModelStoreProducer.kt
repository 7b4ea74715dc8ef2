/*
 * Returns the activity's own ViewModelStore, so view models created through it are scoped to that
 * activity.
 */
package si.welvevio.views.approvalRequestDetails

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

// Extracted lambda from ApprovalRequestDetailsActivity.viewModels
class ApprovalRequestDetailsActivityViewModelStoreProducer(private val activity: ComponentActivity): () -> ViewModelStore {
    override operator fun invoke(): ViewModelStore = activity.viewModelStore
}
