/*
 * Shows a searchable, paged list of user presences whose data, loading flags and errors come from
 * PresenceListViewModel as LiveData. onViewCreated sets up the views and observers, and each
 * onResume reloads the first page, connects the search bar's query flow and installs the filter
 * menu; onPause removes the menu and hides the keyboard. The observers switch the shared state
 * view between loading, empty, error and list display. The adapter calls back through
 * PagingInterface to ask whether more pages exist and to load the next one.
 */
package si.welvevio.views.presence

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import si.welvevio.R
import si.welvevio.databinding.FragmentPresenceListBinding
import si.welvevio.extensions.getDrawerActivity
import si.welvevio.extensions.hideKeyboardIfPossible
import si.welvevio.helpers.dpToPx
import si.welvevio.models.api.UserPresence
import si.welvevio.models.local.Error
import si.welvevio.views.paging.BasePagingAdapter
import si.welvevio.views.presence.filters.PresenceFiltersFragment

class PresenceListFragment : Fragment(), BasePagingAdapter.PagingInterface {

    /**
     * Set in onCreateView; the non-null binding getter throws if it is read before that.
     */
    private var _binding: FragmentPresenceListBinding? = null
    private val viewModel: PresenceListViewModel by viewModels()
    /**
     * The adapter receives this fragment as its PagingInterface, so paging requests reach the view
     * model through the overrides at the end.
     */
    private var listAdapter = PresenceListAdapter(this)

    private val binding: FragmentPresenceListBinding
        get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPresenceListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initUI()
        initData()
    }

    override fun onResume() {
        super.onResume()

        getDrawerActivity()?.showPresenceListMenu { openFilters() }
        // Each resume loads the first page again, so the list is refreshed whenever the screen
        // comes back into view.
        viewModel.loadPresence(isRefresh = true)
        viewModel.initSearch(binding.searchBarView.searchQueryFlow)
    }

    override fun onPause() {
        super.onPause()

        getDrawerActivity()?.clearMenu()
        view?.hideKeyboardIfPossible()
    }

    // --- User Interface

    private fun initUI() {
        binding.apply {
            stateView.showLoadingState()
            stateView.onRetry = { viewModel.loadPresence(isRefresh = true) }

            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            recyclerView.adapter = listAdapter
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Remembers whether the bar is already hidden, so an animation starts only when
                // the scroll direction changes.
                private var titleBarHidden = false
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    val scrollPosition = recyclerView.computeVerticalScrollOffset()
                    // Near the top (offset within half the 64dp bar height) the bar is left in
                    // place, so small scrolls there never hide it.
                    if (scrollPosition <= requireContext().dpToPx(64.0) / 2) return

                    if (dy == 0) return

                    if (dy > 0 && !titleBarHidden) {
                        // Moves the search bar up by its full 64dp height, out of view, while the
                        // list scrolls down.
                        searchBarView.animate().y(-requireContext().dpToPx(64.0).toFloat())
                            .start()
                        titleBarHidden = true
                    } else if (dy < 0 && titleBarHidden) {
                        searchBarView.animate().y(0f).start()
                        titleBarHidden = false
                    }
                }
            })

            // Starts the refresh spinner at 64dp and ends it at 80dp, so it appears below the
            // search bar instead of behind it.
            swipeRefreshLayout.setProgressViewOffset(
                false,
                requireContext().dpToPx(64.0),
                requireContext().dpToPx(80.0)
            )
            swipeRefreshLayout.setOnRefreshListener { viewModel.loadPresence(isRefresh = true) }
        }
    }

    /**
     * Initializes presence list data by setting up observers for presence list changes,
     * error handling, and loading state updates.
     */
    private fun initData() {
        viewModel.presenceList.observe(viewLifecycleOwner) {
            updatePresenceList(it)
            showEmptyStateIfNeeded()
        }

        viewModel.error.observe(viewLifecycleOwner) { error ->
            error?.let { showErrorIfNeeded(error) }
        }

        // Only a true value changes the UI; the list and error observers replace the loading state
        // when loading ends.
        viewModel.isLoading.observe(viewLifecycleOwner) { if (it) showLoadingState() }
    }

    private fun showLoadingState() {
        binding.stateView.showLoadingState()
        binding.recyclerView.visibility = View.GONE
    }

    private fun showEmptyStateIfNeeded() {
        // When rows exist, the list shown by updatePresenceList stays visible.
        if (viewModel.hasData) return

        // With a search active, the empty text names the search rather than the whole list.
        val description = when (viewModel.isSearchMode) {
            true -> R.string.presence_empty_search_description
            false -> R.string.presence_empty_description
        }

        binding.stateView.showEmptyState(
            title = getString(R.string.oops),
            subtitle = getString(description),
            imageResId = R.drawable.ic_empty_state,
        )
    }

    /**
     * Updates the presence list adapter with the latest presence list data.
     */
    private fun updatePresenceList(presences: List<UserPresence>) {
        listAdapter.set(presences)
        // A null total leaves the adapter's previous total unchanged.
        viewModel.totalItemsCount?.let { listAdapter.totalRecords = it }
        binding.apply {
            // Stops the pull-to-refresh spinner whether or not the load came from a swipe.
            swipeRefreshLayout.isRefreshing = false
            stateView.hide()
            recyclerView.visibility = View.VISIBLE
        }
    }

    /**
     * Displays an error state or updates the recycler view to indicate an error has occurred.
     */
    private fun showErrorIfNeeded(error: Error) {
        binding.swipeRefreshLayout.isRefreshing = false
        // A first page's loading state hides the rows, so its failure shows the error state too.
        when (viewModel.hasData && binding.recyclerView.visibility == View.VISIBLE) {
            false -> binding.stateView.showErrorState(error)
            // Rows are already shown, so the adapter only rebinds, letting it read shouldShowError
            // through PagingInterface.
            true -> listAdapter.notifyDataSetChanged()
        }
    }

    private fun openFilters() {
        val fragment = PresenceFiltersFragment().apply {
            // After the filters change, the first page is reloaded and the drawer's filter icon is
            // updated.
            filtersChanged = {
                this@PresenceListFragment.viewModel.loadPresence(isRefresh = true)
                this@PresenceListFragment.getDrawerActivity()?.updateFiltersMenuIconResource()
            }
        }

        fragment.show(childFragmentManager, null)
    }

    override val canLoadMore: Boolean get() = viewModel.canLoadMore

    /**
     * True while the view model holds an error, including one left from an earlier load.
     */
    override val shouldShowError: Boolean get() = viewModel.error.value != null

    /**
     * A false isRefresh asks the view model to append the next page rather than restart from the
     * first.
     */
    override fun loadNextPage() = viewModel.loadPresence(isRefresh = false)
}
