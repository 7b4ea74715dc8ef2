/*
 * Shows one timeline type as a list of daily calculations. newInstance stores the type in the
 * arguments, onCreate hands them to the view model, and every onResume triggers a reload. The view
 * model's list and error streams, observed against the view lifecycle, either fill the adapter and
 * show the list or replace it with an error state.
 */
package si.welvevio.views.timelines

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.joda.time.DateTime
import si.welvevio.databinding.FragmentTimelineBinding
import si.welvevio.models.api.UserCalculations
import si.welvevio.models.local.Error
import si.welvevio.views.history.HistoryActivity

class TimelineFragment : Fragment() {

    private val viewModel: TimelineViewModel by viewModels()
    private var _binding: FragmentTimelineBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws
     * because the backing field is null.
     */
    private val binding: FragmentTimelineBinding
        get() = _binding!!

    private var adapter: TimelineAdapter? = null

    companion object {
        fun newInstance(type: TimelineType): TimelineFragment {
            val fragment = TimelineFragment()
            val bundle = Bundle()
            bundle.putSerializable(TimelineViewModel.ARG_TYPE, type)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs in onCreate, so the arguments reach the view model before the first loadTimeline
        // call in onResume.
        viewModel.passArguments(requireArguments())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTimelineBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initUi()
        initData()
    }

    override fun onResume() {
        super.onResume()

        // Reloads on each resume, not only the first, so coming back to the screen refreshes the
        // list.
        viewModel.loadTimeline()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    private fun initUi() {
        binding.uiStateView.showLoadingState()

        // Rows get a handler that opens history for their date only when the view model allows it;
        // otherwise the adapter receives null.
        val onClick = if (viewModel.canNavigateToHistory) {
            { date: DateTime? ->
                startActivity(HistoryActivity.createIntent(requireContext(), date))
            }
        } else {
            null
        }

        adapter = TimelineAdapter(
            viewModel.type,
            viewModel.isUserClockedIn,
            viewModel.responseBalanceType,
            onClick
        )
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
    }

    private fun initData() {
        // Called after initUi, so the adapter already exists when the first value is delivered.
        viewModel.dailyCalculations.observe(viewLifecycleOwner, { showTimeline(it) })
        viewModel.error.observe(viewLifecycleOwner, { showError(it) })
    }

    private fun showTimeline(dailyCalculations: List<UserCalculations.DailyCalculation>) {
        adapter?.setData(dailyCalculations)
        // Each new list jumps back near today without animation.
        scrollToToday(false)

        binding.uiStateView.hide()
        binding.recyclerView.visibility = View.VISIBLE
    }

    private fun showError(error: Error) {
        binding.uiStateView.showErrorState(error)
        binding.recyclerView.visibility = View.GONE
    }

    /**
     * Does nothing when there is no adapter or no today row (index -1). Without smoothing it jumps
     * five rows above today, so a today index of 12 scrolls to position 7.
     */
    fun scrollToToday(smooth: Boolean) {
        val indexOfTodayRow = adapter?.getIndexOfTodayRow() ?: return
        if (indexOfTodayRow == -1) {
            return
        }

        if (smooth) {
            val smoothScroller = CenterSmoothScroller(requireContext())
            smoothScroller.targetPosition = indexOfTodayRow
            binding.recyclerView.layoutManager?.startSmoothScroll(smoothScroller)
        } else {
            // Jump a few rows before today
            binding.recyclerView.scrollToPosition(indexOfTodayRow - 5)
        }
    }
}
