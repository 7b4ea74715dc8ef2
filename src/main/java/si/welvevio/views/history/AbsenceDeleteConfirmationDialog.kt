/*
 * A dialog fragment that asks the user to confirm deleting an absence over an optional period,
 * with Compose drawing the content. The confirm callback passes the Boolean from
 * AbsenceDeleteConfirmationView to onConfirm and then dismisses the dialog. The other callback
 * only dismisses it.
 */
package si.welvevio.views.history

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import org.joda.time.DateTime
import si.welvevio.R

class AbsenceDeleteConfirmationDialog(
    private val periodStart: DateTime? = null,
    private val periodEnd: DateTime? = null,
    internal val onConfirm: (Boolean) -> Unit = {}
) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The window background is made transparent so only the composed content's own shape and
        // colours show around the dialog.
        this.dialog?.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(requireContext(), R.color.transparent)))

        return ComposeView(requireContext()).apply {
            // The composition is disposed when the view tree's lifecycle owner is destroyed, tying
            // it to the fragment's view lifetime.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                AbsenceDeleteConfirmationView(periodStart, periodEnd, {
                    // onConfirm runs before dismiss, so the caller gets the result while the
                    // dialog is still attached.
                    this@AbsenceDeleteConfirmationDialog.onConfirm(it)
                    dismiss()
                }) {
                    dismiss()
                }
            }
        }
    }
}
