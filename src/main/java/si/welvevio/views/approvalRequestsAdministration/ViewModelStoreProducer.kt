/*
 * Returns the view-model store of whichever owner the supplier gives, fetched afresh on each
 * invocation.
 */
package si.welvevio.views.approvalRequestsAdministration

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
