/*
 * Saves the index of the last selected timeline tab in private shared preferences, so the choice
 * survives recreation and restarts.
 */
package si.welvevio.views.timelines

import android.content.Context
import androidx.lifecycle.ViewModel
import si.welvevio.App

private const val SP_LAST_SELECTED_TAB = "lastSelectedTabIndex"

class TimelineTabsViewModel : ViewModel() {
    private val sharedPreferences = App.appContext.getSharedPreferences("login", Context.MODE_PRIVATE)

    /**
     * Read from preferences on each access; it is 0, the first tab, when nothing has been saved
     * yet.
     */
    val lastSelectedTabIndex: Int get() = sharedPreferences.getInt(
        SP_LAST_SELECTED_TAB,
        0
    )

    fun updateLastSelectedTabIndex(index: Int) {
        sharedPreferences.edit().putInt(SP_LAST_SELECTED_TAB, index).apply()
    }
}
