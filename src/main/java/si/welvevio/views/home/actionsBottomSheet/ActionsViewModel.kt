/*
 * Exposes the actions saved under "argButtonData" as a StateFlow sorted by title, ignoring case;
 * setQuery narrows that list to titles containing the query, also ignoring case.
 */
package si.welvevio.views.home.actionsBottomSheet

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class ActionsViewModel(
    private val state: SavedStateHandle,
) : ViewModel() {

    private val _actions = MutableStateFlow<List<ActionsBottomSheet.Action>>(emptyList())
    fun getActions(): StateFlow<List<ActionsBottomSheet.Action>> = _actions

    private val allActions: ArrayList<ActionsBottomSheet.Action>?
        get() = state["argButtonData"]

    /**
     * Six or more actions show the bar; missing data counts as zero.
     */
    val showSearchBar: Boolean get() = (allActions?.size ?: 0) > 5

    init {
        _actions.value = allActions?.toList()
            ?.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.title })
            ?: emptyList()
    }

    /**
     * Filters the full saved list on each call, so shortening the query widens the results; an
     * empty query keeps all actions.
     */
    fun setQuery(query: String) {
        _actions.value = allActions?.toList()
            ?.filter { it.title.lowercase().contains(query.lowercase()) }
            ?.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.title })
            ?: emptyList()
    }
}
