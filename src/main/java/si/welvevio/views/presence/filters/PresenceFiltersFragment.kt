/*
 * Shows a bottom sheet where the user picks presence status, organizational unit and tag filters.
 * The view model starts loading filters when it is created. This fragment observes its filters and
 * error LiveData and either rebuilds the three check groups or shows an error state. Apply reads
 * the checked ids from each group, passes them to the view model, fires the filtersChanged
 * callback and closes the sheet. The binding is only valid between onCreateView and onDestroyView.
 */
package si.welvevio.views.presence.filters

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import si.welvevio.R
import si.welvevio.databinding.FragmentPresenceFiltersBinding
import si.welvevio.helpers.BuildFlavor
import si.welvevio.models.local.Error
import si.welvevio.models.local.PresenceFilters

class PresenceFiltersFragment : BottomSheetDialogFragment() {

    private var _binding: FragmentPresenceFiltersBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, because _binding is null outside
     * that window.
     */
    private val binding get() = _binding!!

    /**
     * Called only from the apply path, after the selection has been handed to the view model and
     * before dismiss; reset and close never call it.
     */
    var filtersChanged: (() -> Unit)? = null

    /**
     * Scoped to this fragment; the first access (in initData) creates the view model, whose init
     * starts the filter request.
     */
    private val viewModel: PresenceFiltersViewModel by viewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog.
        val dialog = super.onCreateDialog(savedInstanceState)
        // Set the state of the dialog to expanded.
        (dialog as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_EXPANDED
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPresenceFiltersBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initUi must run first so the loading state and group modes are set before the observers
        // in initData can deliver data and add check views.
        initUi()
        initData()
        initClickListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the fragment does not keep a destroyed view hierarchy
        // alive.
        _binding = null
    }

    private fun initUi() {
        binding.stateView.showLoadingState()
        binding.scrollView.visibility = View.GONE
        // Only the department and tag groups get multi-check mode; the status group keeps the
        // view's default mode.
        binding.departmentTypeGroupView.multiCheckMode = true
        binding.tagsTypeGroupView.multiCheckMode = true
        // The section labels depend on the build flavor; the same groups are shown either way.
        binding.departmentTextView.text = getString(if (BuildFlavor.isTimeAndSpace()) R.string.presence_filters_organizational_units else R.string.presence_filters_department)
        binding.tagsTextView.text = getString(if (BuildFlavor.isTimeAndSpace()) R.string.presence_filters_units else R.string.presence_filters_tags)
    }

    private fun initData() {
        // LiveData sends its last value to a new observer, so a recreated view is filled again
        // without a new request.
        viewModel.presenceFilters.observe(viewLifecycleOwner) {
            showFilters(it)
        }

        viewModel.error.observe(viewLifecycleOwner) { error ->
            if (viewModel.presenceFilters.value == null) {
                showError(error)
            }
        }
    }

    private fun initClickListeners() {
        binding.resetButton.setOnClickListener {
            resetCheckedViews()
        }

        binding.applyButton.setOnClickListener {
            applyFiltersAndDismiss()
        }

        binding.closeButton.setOnClickListener {
            dismiss()
        }

        // Retry only starts a new load; its result comes back through the observers set up in
        // initData.
        binding.stateView.onRetry = {
            viewModel.loadPresenceFilters()
        }
    }

    /**
     * Each group is cleared before it is filled, so every new emission rebuilds it instead of
     * adding duplicates. A null selection list counts as nothing checked.
     */
    private fun showFilters(presenceFilters: PresenceFilters) {
        binding.stateView.hide()
        binding.scrollView.visibility = View.VISIBLE

        // Status views
        binding.statusTypeGroupView.removeAllViews()

        presenceFilters.presenceViewFilterTypes.forEach { type ->
            val isChecked = presenceFilters.selectedPresenceViewTypes?.contains(type) ?: false
            // The status name is both the check view's id and the key for its localized label,
            // which keeps it available for the reverse lookup in the view model.
            val checkedText = viewModel.getNameForStatus(type.name)

            binding.statusTypeGroupView.addCheckView(checkedText, type.name, isChecked)
        }

        binding.statusTextView.visibility =
            if (presenceFilters.presenceViewFilterTypes.isEmpty()) View.GONE else View.VISIBLE

        // Organization unit views
        binding.departmentTypeGroupView.removeAllViews()

        presenceFilters.organizationUnits.forEach { organizationUnit ->
            val isChecked =
                presenceFilters.selectedOrganizationUnitIds?.contains(organizationUnit.id) ?: false
            binding.departmentTypeGroupView.addCheckView(
                organizationUnit.name,
                organizationUnit.id,
                isChecked
            )
        }

        binding.departmentTextView.visibility =
            if (presenceFilters.organizationUnits.isEmpty()) View.GONE else View.VISIBLE

        // Tags views
        binding.tagsTypeGroupView.removeAllViews()

        // Tags are sorted by name for display only; statuses and units keep the order they arrive
        // in.
        presenceFilters.tags.sortedBy { it.name }.forEach { tag ->
            val isChecked =
                presenceFilters.selectedTags?.contains(tag.id) ?: false
            binding.tagsTypeGroupView.addCheckView(tag.name, tag.id, isChecked)
        }

        binding.tagsTextView.visibility =
            if (presenceFilters.tags.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun showError(error: Error) {
        binding.scrollView.visibility = View.GONE
        binding.stateView.showErrorState(error)
    }

    /**
     * This only unchecks the views; the stored selection changes only when Apply is pressed.
     */
    private fun resetCheckedViews() {
        binding.statusTypeGroupView.uncheckAll()
        binding.departmentTypeGroupView.uncheckAll()
        binding.tagsTypeGroupView.uncheckAll()
    }

    private fun applyFiltersAndDismiss() {
        // Status ids are type names; the view model turns them back into type objects.
        val statusTypes = binding.statusTypeGroupView.checkedIds
        val departmentTypes = binding.departmentTypeGroupView.checkedIds
        val tagsTypes = binding.tagsTypeGroupView.checkedIds

        viewModel.updateSelectedFilters(statusTypes, departmentTypes, tagsTypes)

        filtersChanged?.invoke()

        dismiss()
    }

}
