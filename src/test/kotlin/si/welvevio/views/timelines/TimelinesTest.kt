/*
 * Tests the Timelines tab: the balances list over three months, the today button, opening a day's
 * history, keeping the schedule tab and closing pages on leaving. Each test launches from the
 * splash screen and taps the tab, then list reaches into ViewPager2's inner RecyclerView to find a
 * tab's page and its day list once it has rows. The local idleUntil advances the main looper's
 * clock in steps, which the smooth scroll to today needs.
 */
package si.welvevio.views.timelines

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.joda.time.Days
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import si.welvevio.AppScreens
import si.welvevio.R
import si.welvevio.TestSupport
import si.welvevio.data.StatisticsClient
import si.welvevio.extensions.getDateString
import si.welvevio.helpers.TextFormatter
import si.welvevio.network.responseCallAdapter.NetworkResponse
import si.welvevio.views.history.HistoryActivity
import si.welvevio.views.navigation.MainActivity
import si.welvevio.views.splash.SplashActivity
import stub.StubServer

/** Issue 9, the Timelines tab: balances and schedule per day over three months. */
@RunWith(RobolectricTestRunner::class)
class TimelinesTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = TestSupport.startServer()
        TestSupport.signIn()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun balancesListEveryDayOfThreeMonthsScrollToTodayAndOpenItsHistory() {
        val main = openTimelines()
        val list = list(main, 0)
        val first = DateTime.now().minusMonths(1).withDayOfMonth(1)
        val last = DateTime.now().plusMonths(1).dayOfMonth().withMaximumValue()
        // Inclusive of both ends: months of 31, 30 and 31 days give 92 days and 95 rows with the
        // month separators.
        val days = Days.daysBetween(first.toLocalDate(), last.toLocalDate()).days + 1
        assertTrue(TestSupport.idleUntil { list.adapter?.itemCount == days + 3 }) // a separator before each month
        list.scrollToPosition(0)
        TestSupport.idleUntil { AppScreens.texts(list).isNotEmpty() }
        // The first row is the separator of the previous month, shown as its short name and year.
        assertEquals(first.toString("MMM yyyy"), AppScreens.texts(list).first())

        // The menu item is sent to the activity directly rather than tapped.
        main.onOptionsItemSelected(main.findViewById<MaterialToolbar>(R.id.toolbar).menu.findItem(R.id.todayMenuItem))
        val today = (list.adapter as TimelineAdapter).getIndexOfTodayRow()
        // The local idleUntil is used because the smooth scroll only reaches today's row as the
        // clock moves.
        assertTrue(idleUntil { list.findViewHolderForAdapterPosition(today) != null })
        val row = list.findViewHolderForAdapterPosition(today)!!.itemView
        // The cast throws if the row's background is not a plain colour.
        assertEquals(ContextCompat.getColor(main, R.color.timeline_row_highlight), (row.background as ColorDrawable).color)
        // Today's running balance is fetched straight from the stub server, so the row can be
        // checked against the same figure; the cast fails if the call did not succeed.
        val balance = runBlocking { (StatisticsClient().getUserCalculations(DateTime.now()) as NetworkResponse.Success).data }
            .dailyCalculations.single().calculationResultSummary.runningBalanceValue!!
        assertTrue(AppScreens.texts(row).contains(TextFormatter.minutesToHHMM(balance)))

        row.performClick()
        val history = shadowOf(main).nextStartedActivity
        assertEquals(HistoryActivity::class.java.name, history.component!!.className)
        // Compared as date strings, so the time of day carried in the extra doesn't matter.
        assertEquals(DateTime.now().getDateString(), (history.getSerializableExtra("argDate") as DateTime).getDateString())
    }

    @Test
    fun theScheduleTabShowsEachDaysPolicyAndIsKeptForTheNextStart() {
        val main = openTimelines()
        main.findViewById<View>(R.id.tabLayout).let { (it as com.google.android.material.tabs.TabLayout).getTabAt(1)!!.select() }
        val list = list(main, 1)
        assertTrue(TestSupport.idleUntil { AppScreens.texts(list).contains("Regular 8h (08:00 - 16:00)") })

        val next = openTimelines()
        // A fresh launch opens on the schedule tab, the one last selected.
        assertTrue(TestSupport.idleUntil { next.findViewById<ViewPager2>(R.id.viewPager).currentItem == 1 })
    }

    @Test
    fun leavingTheTabClosesItsPages() {
        val main = openTimelines()
        // The fragment that hosts the first tab's list, kept to check it is removed later.
        val page = FragmentManager.findFragment<Fragment>(list(main, 0))
        main.findViewById<View>(R.id.navigationHome).performClick()
        assertTrue("the left tab still holds its page", TestSupport.idleUntil { !page.isAdded })
    }

    /** Starts the app and taps the Timelines tab. */
    private fun openTimelines(): MainActivity {
        val main = AppScreens.launch(SplashActivity::class.java) as MainActivity
        main.findViewById<View>(R.id.navigationTimelines).performClick()
        assertTrue(TestSupport.idleUntil { main.findViewById<ViewPager2>(R.id.viewPager) != null })
        return main
    }

    /** The day rows of a tab, once they are in. */
    private fun list(main: MainActivity, tab: Int): RecyclerView {
        lateinit var list: RecyclerView
        assertTrue(TestSupport.idleUntil {
            (main.findViewById<ViewPager2>(R.id.viewPager).getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(tab)
                ?.itemView?.findViewById<RecyclerView>(R.id.recyclerView)
                ?.takeIf { (it.adapter?.itemCount ?: 0) > 0 }?.also { list = it } != null
        })
        // Only reached when the assertion above passed, so list is always set here.
        return list
    }

    /** Lets the app's clock run too, for the smooth scroll. */
    private fun idleUntil(condition: () -> Boolean): Boolean {
        // 300 steps of 20 ms give the app 6000 ms of clock time, with one last check after the
        // final step.
        repeat(300) {
            if (condition()) return true
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        }
        return condition()
    }
}
