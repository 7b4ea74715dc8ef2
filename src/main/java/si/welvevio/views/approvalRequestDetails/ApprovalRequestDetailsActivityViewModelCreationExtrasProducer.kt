/*
 * Supplies CreationExtras for the activity's view model as a plain function object. It prefers the
 * extras from an optional producer and falls back to the activity's defaults.
 */
package si.welvevio.views.approvalRequestDetails

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

// Extracted lambda from ApprovalRequestDetailsActivity.viewModels
class ApprovalRequestDetailsActivityViewModelCreationExtrasProducer(
     private val extrasProducer: (() -> CreationExtras?)?,
     private val activity: ComponentActivity
): () -> CreationExtras {
    override operator fun invoke(): CreationExtras {
        val extrasProducer = extrasProducer
        // The caller's extras are used only when the producer exists and returns non-null, and the
        // activity's default extras are used in every other case.
        if (extrasProducer != null) {
            val extras = extrasProducer.invoke()
            if (extras != null) {
                return extras
            }
        }
        return activity.defaultViewModelCreationExtras
    }
}
