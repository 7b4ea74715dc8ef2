/*
 * Drives the Presence tab through Robolectric against a stub server that each test starts fresh
 * and signs into, covering paging, search, pull to refresh, error and retry states and the filter
 * sheet. Every test enters through openPresenceTab, which launches from the splash screen and
 * waits out the search bar's delayed first query before anything is read. The helpers read the
 * list only through the PresenceListAdapter's items and the rows currently laid out, so a row must
 * be scrolled into view before its texts are read. Tests that stop the server call restartServer
 * before retrying, and the stop after each test acts on whichever server the field holds last.
 */
package si.welvevio.views.presence

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import si.welvevio.AppScreens
import si.welvevio.R
import si.welvevio.TestSupport
import si.welvevio.views.common.typeGroup.CheckView
import si.welvevio.views.navigation.MainActivity
import si.welvevio.views.splash.SplashActivity

/** Issue 12: the Presence tab and its filter sheet, as the manager marko (Presence and PresenceInfo claims) sees them. */
@RunWith(RobolectricTestRunner::class)
class PresenceListTest {
    private var server = TestSupport.startServer()

    @Before
    fun signIn() {
        // Signing in before each test is what makes the splash screen lead straight to
        // MainActivity, which openPresenceTab casts to.
        TestSupport.signIn("marko", "marko123")
    }

    @After
    fun stop() {
        server.stop()
    }

    /** The server comes back on fresh data, so the app's tokens are new too. */
    private fun restartServer() {
        server = TestSupport.startServer()
        // The new server is assigned before signing in, so the sign-in and the later stop both use
        // it.
        signIn()
    }

    private fun openPresenceTab(): MainActivity {
        // The cast throws ClassCastException if the splash screen leads anywhere but the main
        // screen.
        val screen = AppScreens.launch(SplashActivity::class.java) as MainActivity
        screen.findViewById<View>(R.id.navigationPresence).performClick()
        // The search bar sends its empty query 500 ms after the tab resumes, and that first page replaces the
        // tab's own one (showing the list again if the loading state the search starts with hid it): let it land.
        TestSupport.idleUntil(2000) { false }
        // The wait also ends when the state view's title shows, so a test that starts with the
        // server stopped gets its error state back instead of timing out.
        TestSupport.idleUntil {
            (names(screen).isNotEmpty() && list(screen).isShown) || screen.findViewById<View>(R.id.titleTextView)?.isShown == true
        }
        return screen
    }

    private fun list(screen: MainActivity) = screen.findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Gives an empty list rather than throwing while the list or its adapter isn't set up yet, so
     * waits on the size can start at once.
     */
    private fun names(screen: MainActivity) =
        (list(screen)?.adapter as? PresenceListAdapter)?.items?.map { it.fullName }.orEmpty()

    /** Scrolls the list to [name]'s row and gives that row. */
    private fun row(screen: MainActivity, name: String): View {
        // The position comes from the adapter's items, so the name must already be loaded for the
        // scroll to reach its row.
        list(screen).scrollToPosition(names(screen).indexOf(name))
        // The condition never holds, so this is a plain wait for the scroll to lay out its rows.
        TestSupport.idleUntil(500) { false }
        // Only attached children are searched, so first throws NoSuchElementException if the row
        // isn't laid out.
        return (0 until list(screen).childCount).map { list(screen).getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.nameTextView)?.text == name }
    }

    private fun status(row: View) = row.findViewById<TextView>(R.id.statusTextView).text.toString()

    private fun scrollToEnd(screen: MainActivity) {
        // Reaching the last row is what makes the list ask for its next page; the tests then wait
        // for the count to grow.
        list(screen).scrollToPosition(list(screen).adapter!!.itemCount - 1)
        TestSupport.idleUntil(500) { false }
    }

    /**
     * Drags the list down from its top, as a pull to refresh. Robolectric draws no frames, so the spinner's
     * animation, whose end hands the pull to the listener, never ends: the listener is called as that end would.
     */
    private fun pullToRefresh(screen: MainActivity) {
        val layout = screen.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        list(screen).scrollToPosition(0)
        TestSupport.idleUntil(500) { false }
        // All four events share one down time; the pointer travels from y 10 to y 400 along the
        // layout's middle, far enough that the release leaves the layout refreshing.
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f)
            .forEach { (action, y) -> layout.dispatchTouchEvent(MotionEvent.obtain(time, time, action, layout.width / 2f, y, 0)) }
        assertTrue(layout.isRefreshing)
        // getDeclaredField throws NoSuchFieldException if SwipeRefreshLayout keeps no field of
        // that name.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * The state view's texts in layout order; the first is its title, such as "Oops".
     */
    private fun stateText(screen: MainActivity) = AppScreens.texts(screen.findViewById(R.id.stateView))

    /**
     * Setting the text directly goes through the same delayed search as typing.
     */
    private fun search(screen: MainActivity, text: String) = screen.findViewById<EditText>(R.id.editText).setText(text)

    private fun filterIcon(screen: MainActivity) =
        shadowOf(screen.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.filtersMenuItem).icon).createdFromResId

    /** Opens the filter sheet from the toolbar and waits for its choices. */
    private fun openFilters(screen: MainActivity): View {
        screen.findViewById<View>(R.id.filtersMenuItem).performClick()
        // The sheet's scroll view only shows once its choices are in, so the sheet is ready to
        // tap.
        TestSupport.idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.scrollView)?.isShown == true }
        // Later lookups go through the dialog's decor view, because the sheet's views are not in
        // the activity's hierarchy.
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    /**
     * A depth-first walk that keeps layout order, which the choices assertions depend on; a
     * CheckView matches before ViewGroup, so nothing inside one is searched.
     */
    private fun checkViews(view: View): List<CheckView> = when (view) {
        is CheckView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { checkViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun choices(sheet: View, group: Int) = checkViews(sheet.findViewById(group)).map { it.getText() }

    /**
     * Searches the whole sheet and takes the first match, so a label is expected to appear in only
     * one group.
     */
    private fun tap(sheet: View, choice: String) = checkViews(sheet).first { it.getText() == choice }.performClick()

    @Test
    fun presenceTabListsColleaguesTwentyAtATimeUntilAllAreIn() {
        val screen = openPresenceTab()

        // The first page holds 20 rows.
        assertEquals(20, names(screen).size)
        val present = row(screen, "Dolenc Mojca")
        // avatar, name, status, last event time, clocking point
        assertEquals(listOf("DM", "Dolenc Mojca", "Present"), AppScreens.texts(present).take(3))
        assertEquals("Head office Ljubljana", AppScreens.texts(present)[4])
        assertTrue(present.findViewById<View>(R.id.presenceIconImageView).isShown)
        // A present colleague's status dot is tinted with the blue colour.
        assertEquals(ContextCompat.getColor(screen, R.color.blue),
            ImageViewCompat.getImageTintList(present.findViewById<ImageView>(R.id.statusIndicatorImageView))!!.defaultColor)
        assertEquals("Absent (Sick leave)", status(row(screen, "Kos Eva")))
        // Checked as not VISIBLE, so either GONE or INVISIBLE passes.
        assertTrue(row(screen, "Kos Eva").findViewById<View>(R.id.clockInfoLayout).visibility != View.VISIBLE)

        scrollToEnd(screen)
        // 29 rows in all: the first page of 20 plus a last one of 9.
        TestSupport.idleUntil { names(screen).size == 29 }
        assertEquals("In the field (Client visit in Kranj)", status(row(screen, "Zupancic Petra")))
        // Scrolling to the end again once all are in must not fetch more: 29 distinct names and 29
        // adapter items show no duplicate page and no extra row.
        scrollToEnd(screen)
        assertEquals(29, names(screen).toSet().size)
        assertEquals(29, list(screen).adapter!!.itemCount)

        pullToRefresh(screen)
        // A refresh starts again from the first page, dropping back from 29 to 20 rows.
        TestSupport.idleUntil { names(screen).size == 20 }
        assertEquals(20, names(screen).size)
        assertTrue(list(screen).isShown && !screen.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)
    }

    @Test
    fun searchNarrowsTheListAfterItsPauseFromTheFirstPage() {
        val screen = openPresenceTab()
        // All 29 rows are loaded first, so the narrowing is seen to replace the whole list.
        scrollToEnd(screen)
        TestSupport.idleUntil { names(screen).size == 29 }

        // Padded with spaces and in capitals, yet the result below is a single row.
        search(screen, " NOVAK ")
        TestSupport.idleUntil(300) { false }
        // After 300 ms the list is unchanged, since the search only runs after its pause.
        assertEquals(29, names(screen).size)
        TestSupport.idleUntil { names(screen).size < 29 }
        assertEquals(listOf("Novak Ana"), names(screen))

        search(screen, "nobody")
        TestSupport.idleUntil { names(screen).isEmpty() }
        // An empty search result shows the state view with its no-results text.
        assertEquals(listOf("Oops", "No results for your search"), stateText(screen).take(2))
    }

    @Test
    fun errorStateRetryLoadsTheListFromTheStart() {
        // Stopped before launching, so the tab's first load fails and openPresenceTab returns on
        // the error state.
        server.stop()
        val screen = openPresenceTab()
        assertEquals("Oops", stateText(screen).first())

        restartServer()
        // Tapping the state view retries the load from the first page.
        screen.findViewById<View>(R.id.stateView).performClick()
        TestSupport.idleUntil { names(screen).isNotEmpty() }
        assertEquals("Bizjak Blaz", names(screen).first())
        assertEquals(20, names(screen).size)
        assertTrue(list(screen).isShown)
    }

    @Test
    fun nextPageThatFailsKeepsTheListAndRetriesFromItsRow() {
        val screen = openPresenceTab()
        // Stopped after the first page, so only the next page's request fails.
        server.stop()
        scrollToEnd(screen)
        // Waits for the error text anywhere on screen, which the load-more error row shows.
        TestSupport.idleUntil { AppScreens.texts(screen).contains("Network problem") }

        // The failed page keeps the list on screen with its first 20 rows.
        assertTrue(list(screen).isShown)
        assertEquals(20, names(screen).size)

        restartServer()
        // The retry goes through the load-more error row, and the 29 distinct names show that the
        // missing page is added once.
        screen.findViewById<View>(R.id.loadMoreErrorLayout).performClick()
        TestSupport.idleUntil { names(screen).size == 29 }
        assertEquals(29, names(screen).toSet().size)
    }

    @Test
    fun aRefreshThatFailsShowsTheErrorStateAndItsRetryTheList() {
        val screen = openPresenceTab()
        server.stop()
        // With the server stopped, the refresh fails and replaces the list with the error state.
        pullToRefresh(screen)
        TestSupport.idleUntil { stateText(screen).firstOrNull() == "Oops" }
        assertEquals("Oops", stateText(screen).firstOrNull())

        restartServer()
        screen.findViewById<View>(R.id.stateView).performClick()
        // idleUntil's result is asserted, so a timeout fails here rather than passing unnoticed.
        assertTrue(TestSupport.idleUntil { list(screen).isShown && names(screen).size == 20 })
    }

    @Test
    fun filterSheetNarrowsTheListAndKeepsTheChoiceAcrossStarts() {
        var screen = openPresenceTab()
        // No filter is set, so the icon is the off one.
        assertEquals(R.drawable.ic_filter_off, filterIcon(screen))

        var sheet = openFilters(screen)
        assertEquals(listOf("All", "Present", "Absent", "Missing", "Working from home", "On break", "In the field"),
            choices(sheet, R.id.statusTypeGroupView))
        assertEquals(listOf("Development", "Mobile team", "Sales", "Production", "Administration"), choices(sheet, R.id.departmentTypeGroupView))
        assertEquals(listOf("First aid", "Key holder", "Part-time", "Remote"), choices(sheet, R.id.tagsTypeGroupView))
        // A department choice; the apply below narrows the list to 4 names and turns the icon on.
        tap(sheet, "Administration")
        sheet.findViewById<View>(R.id.applyButton).performClick()
        TestSupport.idleUntil { names(screen).size == 4 }
        assertEquals(listOf("Dolenc Mojca", "Kos Eva", "Petek Urska", "Zajc Tina"), names(screen))
        assertEquals(R.drawable.ic_filter_on, filterIcon(screen))

        // A fresh launch keeps the applied filter, both in the list and in the icon.
        screen = openPresenceTab()
        assertEquals(listOf("Dolenc Mojca", "Kos Eva", "Petek Urska", "Zajc Tina"), names(screen))
        assertEquals(R.drawable.ic_filter_on, filterIcon(screen))

        sheet = openFilters(screen)
        tap(sheet, "Working from home")
        // Closing the sheet without applying leaves the list at its 4 rows.
        sheet.findViewById<View>(R.id.closeButton).performClick()
        TestSupport.idleUntil(500) { false }
        assertEquals(4, names(screen).size)

        sheet = openFilters(screen)
        // Combined with the kept department choice, this status matches nobody, which gives the
        // no-data state rather than the search one.
        tap(sheet, "Working from home")
        sheet.findViewById<View>(R.id.applyButton).performClick()
        TestSupport.idleUntil { names(screen).isEmpty() }
        assertEquals(listOf("Oops", "No presence data"), stateText(screen).take(2))

        sheet = openFilters(screen)
        // Reset and apply bring back the unfiltered first page of 20 and the off icon.
        sheet.findViewById<View>(R.id.resetButton).performClick()
        sheet.findViewById<View>(R.id.applyButton).performClick()
        TestSupport.idleUntil { names(screen).size == 20 }
        assertEquals(R.drawable.ic_filter_off, filterIcon(screen))
    }
}
