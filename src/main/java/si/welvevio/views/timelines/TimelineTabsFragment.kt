/*
 * Hosts two timeline pages in a ViewPager2 with titled tabs and brings back the tab the user last
 * chose. initUi wires the pager adapter over the fixed fragments list, a page-change callback that
 * saves user selections through TimelineTabsViewModel, the TabLayoutMediator, and a posted restore
 * of the saved index. While the fragment is resumed, the drawer activity shows a timelines menu
 * whose action scrolls the visible page to today, and onPause clears that menu. The binding exists
 * only between onCreateView and onDestroyView.
 */
package si.welvevio.views.timelines

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import si.welvevio.R
import si.welvevio.databinding.FragmentTimelineTabsBinding
import si.welvevio.extensions.getDrawerActivity

class TimelineTabsFragment : Fragment() {
    private var _binding: FragmentTimelineTabsBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so use it only while the view
     * exists.
     */
    private val binding get() = _binding!!
    private val viewModel: TimelineTabsViewModel by viewModels()
    /**
     * List order sets page positions: Balances is position 0 and Schedule is position 1, matching
     * the tab titles in connectTabsAndViewPager; scrollToToday indexes this same list.
     */
    private val fragments: List<TimelineFragment> =
        listOf(
            TimelineFragment.newInstance(TimelineType.Balances),
            TimelineFragment.newInstance(TimelineType.Schedule)
        )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTimelineTabsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
    }

    override fun onResume() {
        super.onResume()
        getDrawerActivity(this)?.showTimelinesMenu { scrollToToday() }
    }

    override fun onPause() {
        super.onPause()
        getDrawerActivity(this)?.clearMenu()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun initUi() {
        binding.apply {
            // With only two pages, a limit of 2 keeps both pages created while either one is
            // shown.
            viewPager.offscreenPageLimit = 2
            viewPager.adapter = createPagerAdapter(this@TimelineTabsFragment)
            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // The first selection is the initial one and is not stored
                var shouldIgnore = true

                override fun onPageSelected(position: Int) {
                    // Without this flag, the selection of page 0 that happens when the adapter is
                    // attached would be saved and overwrite the stored index before the posted
                    // restore reads it.
                    if (shouldIgnore) {
                        shouldIgnore = false;
                        return
                    }

                    viewModel.updateLastSelectedTabIndex(position)
                }
            })
            connectTabsAndViewPager()
            // Runs after the pending layout pass; isAdded skips the restore if the fragment was
            // removed before the runnable ran.
            viewPager.post {
                if (isAdded) binding.viewPager.currentItem = viewModel.lastSelectedTabIndex
            }
        }
    }

    private fun connectTabsAndViewPager() {
        // The mediator calls this lambda once per adapter position, so every index below
        // getItemCount needs a title here, and any position above 2 throws.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = when (position) {
                0 -> getString(R.string.timeline_tab_balances)
                1 -> getString(R.string.timeline_tab_schedule)
                2 -> getString(R.string.timeline_tab_exceptions)
                else -> throw Exception("Unexpected tab in tabLayout")
            }
        }.attach()
    }

    private fun scrollToToday() {
        // currentItem is also an index into fragments, so the page the user sees is the one that
        // scrolls.
        fragments[binding.viewPager.currentItem].scrollToToday(true)
    }

    private fun createPagerAdapter(fragment: Fragment): FragmentStateAdapter {
        return object : FragmentStateAdapter(fragment) {
            /**
             * The count comes from the list, so adding a page also needs a matching title in
             * connectTabsAndViewPager.
             */
            override fun getItemCount(): Int = fragments.size

            override fun createFragment(position: Int): Fragment = fragments[position]
        }
    }
}
