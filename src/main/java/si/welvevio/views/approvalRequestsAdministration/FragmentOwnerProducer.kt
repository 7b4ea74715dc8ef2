/*
 * Returns the wrapped fragment on every invocation, acting as owner supplier.
 */
package si.welvevio.views.approvalRequestsAdministration

import androidx.fragment.app.Fragment

class FragmentOwnerProducer(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
