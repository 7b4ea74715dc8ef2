/*
 * Covers the personal Requests tab, the add-request screen and a request's details against a stub
 * server. Screens are driven through Compose semantics and Robolectric shadows. openRequests
 * records the main activity in home, and openStarted and openAddRequest then open whatever that
 * activity started, so openRequests must run first. The results are checked against the server
 * through the app's own clients: serverRequests, vacationsOn and fileSickLeave. Every wait goes
 * through await, which advances the main looper and Compose together until a condition holds or
 * its rounds run out.
 */
package si.welvevio.views.approvalRequestsPersonal

import android.app.Activity
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.core.util.Pair
import com.google.android.material.datepicker.DateSelector
import com.google.android.material.datepicker.MaterialDatePicker
import java.text.DecimalFormat
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import si.welvevio.AppScreens
import si.welvevio.R
import si.welvevio.TestSupport
import si.welvevio.data.AbsenceClient
import si.welvevio.data.ApprovalRequestsRepository
import si.welvevio.data.StatisticsClient
import si.welvevio.data.interfaces.AbsencePeriodAvailabilityResponseHandler
import si.welvevio.data.interfaces.ApprovalRequestListResponseHandler
import si.welvevio.extensions.getWeekdayDateString
import si.welvevio.models.api.AbsencePeriodAvailability
import si.welvevio.models.api.ApprovalRequest
import si.welvevio.models.api.ApprovalRequestDefinition
import si.welvevio.models.local.Error
import si.welvevio.models.local.PeriodOptionType
import si.welvevio.network.responseCallAdapter.NetworkResponse
import si.welvevio.views.addApprovalRequest.AddApprovalRequestActivity
import si.welvevio.views.addApprovalRequest.ApprovalRequestSettings
import si.welvevio.views.approvalRequestDetails.ApprovalRequestDetailsActivity
import si.welvevio.views.common.AlertDialog
import si.welvevio.views.common.bottomSheet.BottomSheetItemsDialog
import si.welvevio.views.navigation.MainActivity
import si.welvevio.views.splash.SplashActivity
import stub.StubServer

/** Issue 10: my requests with the vacation left, filing a request, a request's details. */
@RunWith(RobolectricTestRunner::class)
class RequestsTest {
    /**
     * The rule starts no activity itself, because each test builds its own through Robolectric.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var server: StubServer

    @Before
    fun start() {
        // A fresh stub per test keeps one test's filed or deleted requests out of the next.
        server = TestSupport.startServer()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun requestsTabListsMyRequestsNewestPeriodFirstWithTheVacationLeftAndRefreshes() {
        TestSupport.signIn()
        val main = openRequests()
        // The expected order is newest period start first, as the tab should show them.
        val mine = serverRequests().sortedByDescending { it.periodStart }
        assertTrue(await { AppScreens.texts(main).containsAll(mine.map { it.period }) })
        val rows = mine.flatMap { listOf(it.name, it.period, it.statusText) }
        // Keeping only the screen texts that belong to rows, in screen order, checks the exact
        // order of name, period and status for every request.
        assertEquals(rows, AppScreens.texts(main).filter { it in rows })
        val vacationLeft = runBlocking { (StatisticsClient().getHolidayCalculation() as NetworkResponse.Success).data!!.value.toDouble() }
        // The "##.#" pattern prints at most one decimal and drops a trailing zero, so 12.5 shows
        // as "12.5" and 12.0 as "12".
        assertTrue(await { AppScreens.texts(main).containsAll(listOf(DecimalFormat("##.#").format(vacationLeft), "Vacation days")) })

        // The sick leave is filed through the repository behind the screen's back, so only a
        // refresh can bring it in.
        fileSickLeave(DateTime.now().plusDays(40))
        // A swipe down on the scrolling list must reload it and show the new request.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        assertTrue(await { AppScreens.texts(main).contains("Sick leave") })
    }

    @Test
    fun requestsTabShowsTheEmptyStateAndTheErrorState() {
        TestSupport.signIn("nina", "nina123") // she has filed nothing
        val main = openRequests()
        assertTrue(await { AppScreens.texts(main).containsAll(listOf("No requests", "You have no requests yet.")) })

        // With the server gone, leaving the tab and coming back forces a reload that fails and
        // shows the error state.
        server.stop()
        main.findViewById<View>(R.id.navigationHome).performClick()
        main.findViewById<View>(R.id.navigationAbsences).performClick()
        assertTrue(await { AppScreens.texts(main).contains("Oops") })
    }

    @Test
    fun thePlusButtonFilesARequestWithItsValueDaysOptionAndComment() {
        TestSupport.signIn()
        val add = openAddRequest()
        tap("Meal allowance")
        tap("Value")
        // The text field is chosen inside the value dialog, because the screen has its own comment
        // field as well.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("2")
        compose.onNodeWithText("OK").performClick()
        // The same day is used for both ends, making a one-day period.
        pickDates(add, DateTime.now(), DateTime.now())
        tap("Insert on")
        chooseInSheet(add, "All")
        compose.onNode(hasSetTextAction()).performTextInput("Team lunch")
        tap("Confirm")

        assertTrue(await { add.isFinishing })
        val filed = serverRequests().single { it.additionalData.appliersComment == "Team lunch" }
        assertEquals("Meal allowance", filed.eventDefinitionName)
        // The typed value reaches the server as the string "2".
        assertEquals("2", filed.additionalData.integerValue)
    }

    @Test
    fun aDefinitionThatAsksForATimeRangeSendsTheChosenTimes() {
        TestSupport.signIn()
        val add = openAddRequest()
        tap("Doctor's appointment")
        tap("Insert on")
        chooseInSheet(add, "All")
        for ((row, hour) in listOf("From" to 9, "To" to 11)) {
            tap(row)
            assertTrue(await { ShadowDialog.getLatestDialog() is TimePickerDialog })
            (ShadowDialog.getLatestDialog() as TimePickerDialog).run {
                updateTime(hour, 30)
                getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
        }
        tap("Confirm")

        assertTrue(await { add.isFinishing })
        val filed = serverRequests().single { it.eventDefinitionName == "Doctor's appointment" }
        // "H:mm" has no leading zero, so the times read as "9:30" and "11:30".
        assertEquals(listOf("9:30", "11:30"), listOf(filed.partialTimeFrom, filed.partialTimeTo).map { it!!.toString("H:mm") })
    }

    @Test
    fun aPeriodThatOverlapsAnAbsenceIsRefused() {
        TestSupport.signIn()
        val today = DateTime.now()
        fileSickLeave(today)
        val add = openAddRequest()
        // Vacation is confirmed with the screen's default dates. The refusal shows that these
        // overlap today's sick leave.
        tap("Vacation")
        tap("Confirm")

        assertTrue(await { AppScreens.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("The absence overlaps another absence.") })
        assertFalse(add.isFinishing)
        // Only the sick leave filed earlier starts today, so the refused vacation never reached
        // the server.
        assertEquals(1, serverRequests().count { it.periodStart.toLocalDate() == today.toLocalDate() })
    }

    @Test
    fun aCheckThatFailsLeavesNoLoadingDialogOnceTheScreenTurns() {
        TestSupport.signIn()
        val add = openAddRequest()
        tap("Vacation")
        // The server stops after a definition is chosen, so only the availability check on
        // "Confirm" can fail.
        server.stop()
        tap("Confirm")
        assertTrue(await { AppScreens.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Oops") })

        // Recreating the activity stands in for a screen turn. After idling, the newest dialog
        // must not be showing.
        add.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse("a loading dialog shows again", ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun holidaysInThePeriodCanBeRequestedAnyway() {
        val holiday = requestVacationUpToAHoliday(R.id.overrideButton)
        // Overriding keeps the holiday inside the vacation.
        assertEquals(1, vacationsOn(holiday))
    }

    @Test
    fun holidaysInThePeriodCanBeSkipped() {
        val holiday = requestVacationUpToAHoliday(R.id.skipButton)
        // Skipping leaves the holiday out, while the working day before it stays booked.
        assertEquals(0, vacationsOn(holiday))
        assertEquals(1, vacationsOn(holiday.minusDays(1)))
    }

    @Test
    fun aPendingRequestsDetailsShowItAndDeleteIt() {
        TestSupport.signIn()
        val main = openRequests()
        val pending = serverRequests().single { it.statusText == "Pending" }
        assertTrue(await { AppScreens.texts(main).contains(pending.period) })
        compose.onNodeWithText(pending.period).performClick()
        val details = openStarted(ApprovalRequestDetailsActivity::class.java)

        assertTrue(await { AppScreens.texts(details).containsAll(listOf("Vacation", "Pending", pending.additionalData.appliersComment!!)) })
        // The delete control is the only clickable node that has no text and is not Back.
        compose.onNode(hasClickAction() and !hasContentDescription("Back") and !anyText).performClick()
        assertTrue(await { ShadowDialog.getLatestDialog() is AlertDialog })
        // The positive button of the confirmation dialog carries out the delete.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveButton).performClick()

        assertTrue(await { details.isFinishing })
        assertTrue(serverRequests().none { it.id == pending.id })
    }

    @Test
    fun aRejectedRequestsDetailsShowWhoDecidedAndOfferNoDelete() {
        TestSupport.signIn()
        val rejected = serverRequests().single { it.statusText == "Rejected" }
        val details = AppScreens.launch(ApprovalRequestDetailsActivity::class.java,
            ApprovalRequestDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), rejected, false))

        assertTrue(await { AppScreens.texts(details).containsAll(listOf("Overtime (+0:45)", "Rejected", "- Marko Kranjc",
            getWeekdayDateString(rejected.periodStart), "Release night\nAlready paid")) })
        // Apart from Back, nothing on a rejected request's details can be tapped, so it offers no
        // delete.
        assertTrue(compose.onAllNodes(hasClickAction() and !hasContentDescription("Back")).fetchSemanticsNodes().isEmpty())
    }

    /**
     * Set by openRequests and read by openStarted; calling openStarted before openRequests throws
     * because this is still uninitialised.
     */
    private lateinit var home: ActivityController<MainActivity>

    /** Files a vacation for a holiday and the working day before it, answering the holiday dialog with the button. */
    private fun requestVacationUpToAHoliday(button: Int): DateTime {
        TestSupport.signIn("nina", "nina123") // she has no absences to overlap
        val holiday = nextHolidayAfterAWorkingDay()
        val add = openAddRequest()
        tap("Vacation")
        pickDates(add, holiday.minusDays(1), holiday)
        tap("Confirm")
        // The dialog appears only after the availability check finds the holiday, so the wait is
        // for the button itself.
        assertTrue(await { ShadowDialog.getLatestDialog()?.findViewById<View>(button) != null })
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
        assertTrue(await { add.isFinishing })
        return holiday
    }

    /**
     * A single day's calculation is fetched, and the vacations among its absences are counted;
     * single fails unless exactly one daily calculation comes back.
     */
    private fun vacationsOn(day: DateTime) = runBlocking { (StatisticsClient().getUserCalculations(day) as NetworkResponse.Success).data }
        .dailyCalculations.single().absences.count { it.name == "Vacation" }

    /** Starts the app and taps the Requests tab. */
    private fun openRequests(): Activity {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The splash leaves behind the intent it started, and the main screen is built from that
        // intent.
        home = Robolectric.buildActivity(MainActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
        val main = home.get()
        main.findViewById<View>(R.id.navigationAbsences).performClick()
        // This wait's result is not asserted: it only lets the tab start loading before the
        // callers check their own conditions.
        await { AppScreens.texts(main).isNotEmpty() }
        return main
    }

    /** Opens the screen the Requests tab started; the tab pauses under it, as on a device. */
    private fun <T : Activity> openStarted(screen: Class<T>): T {
        val intent = shadowOf(home.get()).nextStartedActivity
        // The tab pauses under the new screen, as on a device.
        home.pause()
        @Suppress("UNCHECKED_CAST")
        return AppScreens.launch(screen, intent) as T
    }

    /** Opens the add screen with the Requests tab's + button, once its definitions are in. */
    private fun openAddRequest(): Activity {
        val main = openRequests()
        // The + button is the only clickable node without text. It is waited for because it
        // appears once the tab has loaded.
        await { compose.onAllNodes(hasClickAction() and !anyText).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasClickAction() and !anyText).performClick()
        val add = openStarted(AddApprovalRequestActivity::class.java)
        // "Vacation" showing means the request definitions have loaded.
        assertTrue(await { compose.onAllNodesWithText("Vacation").fetchSemanticsNodes().isNotEmpty() })
        return add
    }

    /** Chooses a range in the date picker as a user does, and confirms it. */
    private fun pickDates(activity: Activity, from: DateTime, to: DateTime) {
        tap("Select a date")
        lateinit var picker: MaterialDatePicker<*>
        // The picker is a fragment of the add screen; its dialog exists only once it is shown.
        assertTrue(await {
            (activity as AddApprovalRequestActivity).supportFragmentManager.fragments.filterIsInstance<MaterialDatePicker<*>>()
                .firstOrNull()?.also { picker = it }?.dialog != null
        })
        // The picker works in UTC milliseconds at midnight, so each date keeps its calendar day
        // and drops its time and zone.
        val utc = { date: DateTime -> DateTime(date.year, date.monthOfYear, date.dayOfMonth, 0, 0, DateTimeZone.UTC).millis }
        // The selection is set through the picker's private "dateSelector" field, read by
        // reflection, because the calendar grid is not driven by taps here.
        val selector = MaterialDatePicker::class.java.getDeclaredField("dateSelector").apply { isAccessible = true }.get(picker)
        @Suppress("UNCHECKED_CAST")
        (selector as DateSelector<Pair<Long, Long>>).setSelection(Pair(utc(from), utc(to)))
        picker.dialog!!.findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
        // Waits until the picker has been dismissed after the confirm.
        await { picker.dialog == null }
    }

    private fun chooseInSheet(activity: Activity, title: String) {
        lateinit var sheet: BottomSheetItemsDialog
        assertTrue(await {
            (activity as AddApprovalRequestActivity).supportFragmentManager.fragments.filterIsInstance<BottomSheetItemsDialog>()
                .firstOrNull()?.also { sheet = it }?.view != null
        })
        // single() fails the test unless exactly one view in the sheet matches the title.
        var item: View = sheet.requireView().findViewWithText(title)
        // The text view itself has no click listener, so the loop climbs to the nearest parent
        // that does.
        while (!item.hasOnClickListeners()) item = item.parent as View
        item.performClick()
    }

    /** A pending sick leave, filed as the add screen does. */
    private fun fileSickLeave(day: DateTime) = runBlocking {
        // The definition is built here rather than read from the server, and its id must match one
        // the stub knows.
        val sickLeave = ApprovalRequestDefinition("ard-sick", "Sick leave", 1, false, false, false, false)
        val settings = ApprovalRequestSettings(sickLeave, day, day, periodOptions = PeriodOptionType.AllDays)
        assertTrue(ApprovalRequestsRepository().createApprovalRequest(settings) is NetworkResponse.Success)
    }

    /** The signed-in user's requests on the server, as the Requests tab reads them. */
    private fun serverRequests(): List<ApprovalRequest> {
        var requests: List<ApprovalRequest>? = null
        // The client answers through a callback. Any failure is thrown as an assertion error, and
        // the wait below fails if no list ever arrives.
        AbsenceClient().getPersonalApprovalRequests(0, 0, object : ApprovalRequestListResponseHandler {
            override fun onApprovalRequestListReceived(approvalRequests: List<ApprovalRequest>?) { requests = approvalRequests }
            override fun onFailure(error: Error) = throw AssertionError(error.prettyErrorMessage())
        })
        assertTrue(TestSupport.idleUntil { requests != null })
        return requests!!
    }

    /** A public holiday in the next two months whose day before is a working day, as the server lists them. */
    private fun nextHolidayAfterAWorkingDay(): DateTime {
        var availability: AbsencePeriodAvailability? = null
        // The availability check covers from two days ahead to sixty days past that.
        val vacation = DateTime.now().plusDays(2)
        AbsenceClient().checkAbsencePeriodAvailability("ard-vacation", PeriodOptionType.AllDays, vacation, vacation.plusDays(60), null,
            object : AbsencePeriodAvailabilityResponseHandler {
                override fun onAbsencePeriodAvailabilityReceived(absenceAvailability: AbsencePeriodAvailability?) { availability = absenceAvailability }
                override fun onFailure(error: Error) = throw AssertionError(error.prettyErrorMessage())
            })
        assertTrue(TestSupport.idleUntil { availability != null })
        // The holiday days are collected so a candidate whose day before is also a holiday can be
        // skipped.
        val days = availability!!.holidaysList.map { it.timestamp.toLocalDate() }
        // In Joda-Time, dayOfWeek runs from 1 for Monday to 7 for Sunday, so "<= 5" keeps
        // weekdays. first throws if no holiday in the window qualifies.
        return availability!!.holidaysList.map { it.timestamp }.first { it.dayOfWeek <= 5 && it.minusDays(1).dayOfWeek <= 5 && it.minusDays(1).toLocalDate() !in days }
    }

    /**
     * An empty substring matches every node that has any text, so "!anyText" picks nodes without
     * text.
     */
    private val anyText = hasText("", substring = true)

    /** Taps a text of the add screen, scrolled into view first as a user would. */
    private fun tap(text: String) {
        // Scrolling first reaches rows below the fold before the click.
        compose.onNodeWithText(text).performScrollTo().performClick()
    }

    private fun View.findViewWithText(text: String): View {
        val found = ArrayList<View>()
        findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.single()
    }

    private fun await(condition: () -> Boolean): Boolean {
        // Each of up to 1000 rounds advances the main looper by 10 ms, lets Compose settle and
        // sleeps 10 ms of real time, so a wait can last about ten seconds of each.
        repeat(1000) {
            if (condition()) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            compose.waitForIdle()
            Thread.sleep(10)
        }
        // A last check after the final round means a condition that turns true at the very end
        // still counts.
        return condition()
    }
}
