/*
 * Drives the History screen end to end under Robolectric against a stub server that is started and
 * signed into before every test. Each test opens History either through Home's button or by intent
 * on a chosen day. It then finds the resumed day page through shownDay, taps rows in the Compose
 * content and confirms dialogs. Finally it checks both what the page shows and what the server
 * returns for the same days, reading both through the app's own StatisticsClient models.
 * Everything that waits goes through await, which advances the main looper and Compose together.
 */
package si.welvevio.views.history

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import si.welvevio.AppScreens
import si.welvevio.R
import si.welvevio.TestSupport
import si.welvevio.data.ApprovalRequestsRepository
import si.welvevio.data.StatisticsClient
import si.welvevio.extensions.getDateString
import si.welvevio.helpers.TextFormatter
import si.welvevio.models.api.ApprovalRequestDefinition
import si.welvevio.models.api.UserCalculations.DailyCalculation
import si.welvevio.models.local.PeriodOptionType
import si.welvevio.network.responseCallAdapter.NetworkResponse
import si.welvevio.views.addApprovalRequest.ApprovalRequestSettings
import si.welvevio.views.common.AlertDialog
import si.welvevio.views.splash.SplashActivity
import stub.StubServer

/** Issue 9, History: one day in detail, moving between days, and deleting what the day holds. */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    /**
     * An empty rule, because the tests launch their activities themselves. The rule is used only
     * to find and click Compose nodes and to wait for Compose to go idle.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var server: StubServer

    @Before
    fun start() {
        // The server must be up before signIn, which talks to it; the After step stops it, so
        // every test gets a server of its own.
        server = TestSupport.startServer()
        TestSupport.signIn()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun homesHistoryButtonShowsTheLastEventsDayAsTheServerComputedItAndMovesBetweenDays() {
        val home = AppScreens.launch(SplashActivity::class.java)
        // Read before History opens: the last day of the past week, today included, whose
        // calculation has clockings. last throws if no day has any, and the screen is expected to
        // open on this day.
        val lastEventDay = server(DateTime.now().minusDays(7), DateTime.now()).last { it.clockings.isNotEmpty() }.dateTime!!
        // The button may be missing or hidden until Home has loaded, so the click waits for it.
        await { home.findViewById<View>(R.id.historyButton)?.isShown == true }
        home.findViewById<View>(R.id.historyButton).performClick()
        // Robolectric only records the intent Home starts, so the test takes it from the shadow
        // and launches History itself.
        val history = AppScreens.launch(HistoryActivity::class.java, shadowOf(home).nextStartedActivity)

        var day = shownDay(history)
        assertEquals(lastEventDay.getDateString(), day.date.getDateString())
        // The day is in the past, so the app recalculated it: the server now holds it as valid, with a running balance.
        val computed = server(day.date).single()
        assertTrue(computed.isCalculationValid)
        // The texts below are read only after this tap, so the checks expect the balances,
        // counters and clockings to be on screen once it is done.
        day.view!!.findViewById<View>(R.id.ctaImageView).performClick()
        val texts = AppScreens.texts(day.view!!)
        // Both balances are compared in the same HH:MM form the app uses, so the screen must show
        // exactly the minutes the server computed.
        assertTrue(texts.contains(TextFormatter.minutesToHHMM(computed.calculationResultSummary.runningBalanceValue!!)))
        assertTrue(texts.contains(TextFormatter.minutesToHHMM(computed.calculationResultSummary.dailyBalanceValue!!)))
        assertTrue(texts.containsAll(listOf("Unpaid", "Missing", computed.timePolicy!!.nameAndDescription!!)))
        assertTrue(texts.containsAll(computed.clockings.map { it.name }))
        assertFalse(texts.contains("First arrival")) // a counter the server marks hidden

        // The left arrow steps one day back, so the page must move to the day before lastEventDay.
        history.findViewById<View>(R.id.leftArrowImageView).performClick()
        day = shownDay(history)
        assertEquals(lastEventDay.minusDays(1).getDateString(), day.date.getDateString())
        // The header's text has to start with the same date string, so header and page agree.
        assertTrue(history.findViewById<TextView>(R.id.dateTextView).text.startsWith(day.date.getDateString()))

        history.findViewById<View>(R.id.selectedDateLayout).performClick()
        await { ShadowDialog.getLatestDialog() is DatePickerDialog }
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val picked = lastEventDay.minusDays(20)
        // DatePickerDialog counts months from zero while Joda's monthOfYear runs 1 to 12, hence
        // the minus one: March, monthOfYear 3, is passed as 2.
        picker.updateDate(picked.year, picked.monthOfYear - 1, picked.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle() // the dialog hands the click on through the looper
        // The date picked twenty days before the last event day must become the page on screen.
        assertEquals(picked.getDateString(), shownDay(history).date.getDateString())
    }

    @Test
    fun deletingAClockingRemovesItFromTheDayAndTheServer() {
        val yesterday = DateTime.now().minusDays(1)
        // The first clocking of yesterday as the server holds it. The test relies on yesterday
        // having exactly one calculation with at least one clocking.
        val clocking = server(yesterday).single().clockings.first()
        val history = openHistory(yesterday)

        // The Delete item is a Compose node, but the confirmation that follows is the app's own
        // AlertDialog, so it is answered through confirm.
        tapRow(clocking.name)
        compose.onNodeWithText("Delete").performClick()
        confirm()

        // The deletion is checked on both sides: the reloaded page no longer lists the clocking's
        // id, and a fresh server read does not either.
        assertTrue(await { shownDay(history).calculations!!.clockings.none { it.id == clocking.id } })
        assertTrue(server(yesterday).single().clockings.none { it.id == clocking.id })
    }

    @Test
    fun deletingAnAdjustmentRemovesItFromTheDayAndTheServer() {
        val day = DateTime.now().minusDays(9) // the seeded "Balance correction"
        openHistory(day)

        tapRow("Balance correction")
        compose.onNodeWithText("Delete").performClick()
        confirm()

        // Waits until no node carries the row's text, then expects the day to have no adjustments
        // at all on the server.
        await { compose.onAllNodesWithText("Balance correction").fetchSemanticsNodes().isEmpty() }
        assertTrue(server(day).single().adjustments.isEmpty())
    }

    @Test
    fun deletingOneDayOfAPendingAbsenceLeavesTheRestOfItsPeriod() {
        val from = DateTime.now().plusDays(30)
        // Filed for three days, from the first day through two days later.
        requestSickLeave(from, from.plusDays(2))
        openHistory(from)

        tapRow("Sick leave (Pending)")
        compose.onNodeWithText("Delete").performClick()
        // This day only limits the delete to the opened day; CONFIRM then sends it.
        compose.onNodeWithText("This day only").performClick()
        compose.onNodeWithText("CONFIRM").performClick()

        await { server(from).single().absences.isEmpty() }
        // Read in order, the three days must hold 0, 1 and 1 absences: only the opened first day
        // lost its share of the period.
        assertEquals(listOf(0, 1, 1), server(from, from.plusDays(2)).map { it.absences.size })
        assertTrue(compose.onAllNodesWithText("Sick leave (Pending)").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun deletingTheEntirePeriodOfAPendingAbsenceRemovesEveryDay() {
        val from = DateTime.now().plusDays(30)
        requestSickLeave(from, from.plusDays(2))
        // Opened on the middle day, so deleting the entire period must also reach the day before
        // it and the day after it.
        openHistory(from.plusDays(1))

        tapRow("Sick leave (Pending)")
        compose.onNodeWithText("Delete").performClick()
        // The dialog's text only has to contain Absence period, hence the substring match.
        compose.onNodeWithText("Absence period", substring = true).assertExists()
        compose.onNodeWithText("CONFIRM").performClick() // "Entire period" is chosen at first

        assertTrue(await { server(from, from.plusDays(2)).all { it.absences.isEmpty() } })
    }

    @Test
    fun aOneDayAbsenceIsDeletedWithoutChoosingAPeriod() {
        val day = DateTime.now().plusDays(30)
        // From and to are the same day, so the period is a single day.
        requestSickLeave(day, day)
        openHistory(day)

        tapRow("Sick leave (Pending)")
        compose.onNodeWithText("Delete").performClick()
        // For one day no period choice is offered: the option text is absent before confirming.
        assertTrue(compose.onAllNodesWithText("This day only").fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("CONFIRM").performClick()

        assertTrue(await { server(day).single().absences.isEmpty() })
    }

    @Test
    fun anApprovedAbsenceOffersNoDeleteWithoutTheClaim() {
        val day = DateTime.now().minusDays(20) // ana's approved vacation; she may not delete absences
        openHistory(day)

        tapRow("Vacation")
        // The row can still be tapped, but its actions hold no Delete node.
        assertTrue(compose.onAllNodesWithText("Delete").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun turningTheScreenWhileAnAbsenceDeleteIsAskedKeepsTheDay() {
        val day = DateTime.now().plusDays(30)
        requestSickLeave(day, day)
        // Built through an ActivityController rather than AppScreens.launch, because recreate
        // below needs the controller.
        val screen = Robolectric.buildActivity(HistoryActivity::class.java, HistoryActivity.createIntent(RuntimeEnvironment.getApplication(), day)).setup()
        shownDay(screen.get())
        tapRow("Sick leave (Pending)")
        compose.onNodeWithText("Delete").performClick()
        compose.onNodeWithText("CONFIRM").assertExists()

        // Recreates the activity as a configuration change would. The new instance, taken again
        // from screen.get(), must still show the same day.
        screen.recreate()
        assertEquals(day.getDateString(), shownDay(screen.get()).date.getDateString())
    }

    @Test
    fun todaysAnswersFailingAfterItsPageClosedKeepHistoryOpen() {
        val day = DateTime.now().plusDays(5)
        val history = openHistory(day)
        // With the server stopped, every request History makes from here on fails.
        server.stop()
        repeat(5) { history.findViewById<View>(R.id.leftArrowImageView).performClick() } // today's page opens and asks
        repeat(5) { history.findViewById<View>(R.id.rightArrowImageView).performClick() } // and is gone before the answers
        // The condition is never true, so the helper only lets the app run for its whole limit.
        // The header must then still show the opened day, so History neither closed nor moved.
        TestSupport.idleUntil(2000) { false }
        assertTrue(history.findViewById<TextView>(R.id.dateTextView).text.startsWith(day.getDateString()))
    }

    /** Opens History on a day as the Timelines row does, and waits until the day is shown. */
    private fun openHistory(date: DateTime): Activity {
        // Blocks on shownDay, so callers always get an activity whose page already has its
        // calculations.
        val history = AppScreens.launch(HistoryActivity::class.java, HistoryActivity.createIntent(RuntimeEnvironment.getApplication(), date))
        shownDay(history)
        return history
    }

    /** The day page the pager shows, once its calculations are in. */
    private fun shownDay(history: Activity): HistoryDayFragment {
        // Set only inside the condition. It is read only after await returned true, because
        // assertTrue fails first otherwise.
        lateinit var shown: HistoryDayFragment
        assertTrue(await {
            // The activity must hold exactly one fragment, a HistoryFragment; single and the cast
            // throw otherwise. The pager's pages are its child fragments, and the resumed one is
            // taken as the page on screen.
            val fragment = (history as HistoryActivity).supportFragmentManager.fragments.single() as HistoryFragment
            fragment.childFragmentManager.fragments.filterIsInstance<HistoryDayFragment>().firstOrNull { it.isResumed }
                ?.takeIf { it.calculations != null }?.also { shown = it } != null
        })
        return shown
    }

    private fun tapRow(text: String) {
        // Waits for the text to appear before clicking; when several nodes carry it, the first one
        // is tapped.
        await { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText(text)[0].performClick()
    }

    /** Confirms the app's own alert dialog. */
    private fun confirm() {
        // Takes the latest dialog Robolectric saw, so the app's AlertDialog must already be shown
        // when this is called, or the cast fails.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<View>(R.id.positiveButton).performClick()
    }

    /** A pending sick leave on every day of the period, filed as the Requests tab does. */
    private fun requestSickLeave(from: DateTime, to: DateTime) = runBlocking {
        val sickLeave = ApprovalRequestDefinition("ard-sick", "Sick leave", 1, false, false, false, false)
        // AllDays files the request on each day from from to to, and the tests count absences per
        // day on the strength of that.
        val settings = ApprovalRequestSettings(sickLeave, from, to, periodOptions = PeriodOptionType.AllDays, overrideHolidays = true)
        // Goes through the app's own repository and fails the test unless the answer is a Success.
        assertTrue(ApprovalRequestsRepository().createApprovalRequest(settings) is NetworkResponse.Success)
    }

    /** What the server holds for the days, as the app reads it. */
    private fun server(from: DateTime, to: DateTime = from): List<DailyCalculation> = runBlocking {
        (StatisticsClient().getUserCalculations(from, to) as NetworkResponse.Success).data.dailyCalculations
    }

    /** Runs the app (its clock included) until the condition holds, for at most about ten seconds of real time. */
    private fun await(condition: () -> Boolean): Boolean {
        // At most 1000 rounds, each of 10 ms of looper time plus 10 ms of real sleep. That comes
        // to about ten seconds of real time at the longest, with the condition checked before
        // every round.
        repeat(1000) {
            if (condition()) return true
            // Moves the main looper's clock forward 10 ms, running posted and delayed work that
            // falls due in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            compose.waitForIdle()
            // The real sleep gives work on other threads, such as calls to the stub server, time
            // to answer.
            Thread.sleep(10)
        }
        // One last check after the loop. Callers that need the condition wrap await in assertTrue,
        // and the others ignore the result.
        return condition()
    }

}
