/*
 * Function object that returns the ViewModelStore of the owner ownerProducer yields at call time,
 * so the owner is resolved lazily.
 */
package si.welvevio.views.addRequest.addAdjustment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelStoreProvider(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
