package si.welvevio.views.navigation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import si.welvevio.databinding.FragmentBottomNavigationBinding

/**
 * A class that adds a BottomNavigationView to a fragment
 */
abstract class BottomNavigationFragment : Fragment() {
    // region variables
    private var _binding: FragmentBottomNavigationBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    val binding get() = _binding!!
    abstract val menuSrc: Int
    abstract val defaultItemId: Int
    // endregion

    // region initialization
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentBottomNavigationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        initNavigationBar()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment does not keep the destroyed view hierarchy.
        _binding = null
    }
    // endregion

    // region navigation
    private fun initNavigationBar() {
        binding.bnv.inflateMenu(menuSrc)
        binding.bnv.setOnNavigationItemSelectedListener { item ->
            replaceFragment(getFragmentForMenuItem(item))
            // Returning true marks the tapped item as selected.
            true
        }
        // Must come after the listener is set, because changing the selection fires it and shows
        // the default fragment. A child restored with saved state stays, as does the restored bar.
        if (childFragmentManager.findFragmentById(binding.frameLayout.id) == null) binding.bnv.selectedItemId = defaultItemId
    }

    abstract fun getFragmentForMenuItem(item: MenuItem): Fragment

    private fun replaceFragment(fragment: Fragment) {
        // Child fragments live in this fragment's own manager. commit() applies the change
        // asynchronously.
        childFragmentManager.beginTransaction().replace(binding.frameLayout.id, fragment).commit()
    }
    // endregion

    // region helpers
    /**
     * Find a menu item by its id
     *
     * @param id Id of the menu item
     * @return The found item or null, if nothing was found
     */
    open fun findMenuItem(id: Int): MenuItem? {
        var i = 0
        // Iterate until the menu runs out of items
        try {
            // Exits only through a match or the exception past the last item, so an empty menu
            // returns null.
            while (true) {
                val item = binding.bnv.menu.getItem(i++)
                if (item.itemId == id) {
                    return item
                }
            }
        } catch (e: IndexOutOfBoundsException) {
            return null
        }
    }
    //endregion
}
