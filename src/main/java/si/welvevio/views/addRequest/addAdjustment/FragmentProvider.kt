/*
 * Function object that returns the fragment given to its constructor.
 */
package si.welvevio.views.addRequest.addAdjustment

import androidx.fragment.app.Fragment

private class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
