/*
 * Hands the activity's own ViewModelStore to whatever calls this producer, each time it is
 * invoked.
 */
package si.welvevio.views.addApprovalRequest

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProducer(private val activity: ComponentActivity) :
    Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
