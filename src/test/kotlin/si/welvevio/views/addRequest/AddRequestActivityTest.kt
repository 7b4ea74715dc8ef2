/*
 * Drives AddRequestActivity against the stub server, signed in as marko. It covers the favourites
 * list and its star, the clocking, absence and adjustment forms, a holiday override, screen
 * recreation and the server's errors. open builds the activity for a date and waits for its title,
 * and openForm goes on through More to one definition's form. Saved requests are read back through
 * StatisticsClient for the same day, so each check on saved data checks what the server holds.
 */
package si.welvevio.views.addRequest

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import kotlinx.coroutines.runBlocking
import org.joda.time.LocalDate
import org.joda.time.LocalTime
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
import org.robolectric.shadows.ShadowDialog
import si.welvevio.AppScreens
import si.welvevio.R
import si.welvevio.TestSupport
import si.welvevio.data.StatisticsClient
import si.welvevio.models.api.UserCalculations
import si.welvevio.network.responseCallAdapter.NetworkResponse
import stub.StubServer

/** AddRequestActivity (AllHours flavour) as the History day's add button starts it, signed in as marko. */
@RunWith(RobolectricTestRunner::class)
class AddRequestActivityTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var server: StubServer
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        server = TestSupport.startServer()
        TestSupport.signIn("marko", "marko123")
    }

    @After
    fun stop() = server.stop()

    /** A weekday in March of next year: scheduled, no holiday, nothing booked. */
    private val workday = generateSequence(LocalDate(LocalDate.now().year + 1, 3, 2)) { it.plusDays(1) }.first { it.dayOfWeek <= 5 }

    /**
     * The activity gets the start of [date] and, when given, an unpaid segment to turn into a
     * request.
     */
    private fun open(date: LocalDate, unpaidTime: UserCalculations.DailyCalculation.Segment? = null): AddRequestActivity {
        val activity = Robolectric.buildActivity(AddRequestActivity::class.java,
            AddRequestActivity.getIntent(app, date.toDateTimeAtStartOfDay(), unpaidTime)).setup().get()
        waitFor { "Add request" in AppScreens.texts(activity) }
        return activity
    }

    /** Opens the form of [definition] from the all-definitions list. */
    private fun openForm(date: LocalDate, definition: String, unpaidTime: UserCalculations.DailyCalculation.Segment? = null): Activity {
        val activity = open(date, unpaidTime)
        // Definitions load asynchronously, so every step waits for its text before clicking.
        waitFor { "More" in AppScreens.texts(activity) }
        compose.onNodeWithText("More").performClick()
        waitFor { definition in AppScreens.texts(activity) }
        // The list can run past the screen, so the entry is scrolled into view before the click.
        compose.onNodeWithText(definition).performScrollTo().performClick()
        // Clocking and absence forms show the view-based addButton, while the adjustment form
        // shows a Compose "Confirm" instead.
        waitFor { activity.findViewById<View>(R.id.addButton) != null || "Confirm" in AppScreens.texts(activity) }
        return activity
    }

    /**
     * Each poll first lets Compose settle and then tests the condition; the test fails after 10 s.
     */
    private fun waitFor(condition: () -> Boolean) = assertTrue(TestSupport.idleUntil(10_000) { compose.waitForIdle(); condition() })

    private fun confirm(activity: Activity) {
        activity.findViewById<View>(R.id.addButton).performClick()
    }

    /**
     * The server's calculation for a single date holds one day, and single() fails on any other
     * count.
     */
    private fun day(date: LocalDate) = runBlocking {
        (StatisticsClient().getUserCalculations(date.toDateTimeAtStartOfDay()) as NetworkResponse.Success).data.dailyCalculations.single()
    }

    private fun dialogTexts() = AppScreens.texts(ShadowDialog.getLatestDialog().window!!.decorView)

    @Test
    fun favouritesStartWithTheDefaultsAndTheStarAddsOne() {
        val activity = open(workday)
        waitFor { "Arrival" in AppScreens.texts(activity) }
        assertTrue(AppScreens.texts(activity).containsAll(listOf("Arrival", "Departure", "Vacation")))
        // Lunch break is not a default favourite, so it is absent until it is starred.
        assertFalse("Lunch break" in AppScreens.texts(activity))

        compose.onNodeWithText("More").performClick()
        waitFor { "Lunch break" in AppScreens.texts(activity) }
        // The star is the clickable sibling of the "Lunch break" label, which can be found only in
        // the unmerged tree, where the row's parts stay separate.
        compose.onNode(hasClickAction() and hasAnySibling(hasText("Lunch break")), useUnmergedTree = true).performClick()
        // Going back leaves the full list and returns to the favourites.
        activity.onBackPressedDispatcher.onBackPressed()

        waitFor { "Lunch break" in AppScreens.texts(activity) }
        // The star stores the definition's id in a string set in the "login" preferences.
        assertTrue("cd-break" in app.getSharedPreferences("login", Context.MODE_PRIVATE).getStringSet("favorited_request_definitions", null)!!)
    }

    @Test
    fun clockingFormPostsTheEventAndFinishes() {
        val activity = open(workday)
        waitFor { "Arrival" in AppScreens.texts(activity) }
        compose.onNodeWithText("Arrival").performClick()
        // Arrival is a favourite, so its clocking form opens without going through More.
        waitFor { activity.findViewById<View>(R.id.addButton) != null }

        confirm(activity)

        // A successful post finishes the activity.
        waitFor { activity.isFinishing }
        assertEquals(listOf("Arrival"), day(workday).clockings.map { it.name })
    }

    @Test
    fun absenceFormPostsAPartialAbsence() {
        val activity = openForm(workday, "Doctor's appointment")
        // Toggling the all-day switch shows the time fields; the absence then defaults to 8 to 12,
        // as checked below.
        activity.findViewById<View>(R.id.allDayAbsenceSwitch).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.startTimeLayout).visibility)

        confirm(activity)

        waitFor { activity.isFinishing }
        val absence = day(workday).absences.single()
        assertEquals("Doctor's appointment", absence.name)
        assertEquals(listOf(8, 12), listOf(absence.partialTimeFrom!!.hourOfDay, absence.partialTimeTo!!.hourOfDay))
    }

    @Test
    fun absenceOnAHolidayAsksToOverrideItAndAnotherOnTheSameDayIsWarnedOf() {
        // One of these is a weekday in any year.
        val holiday = listOf(5 to 1, 5 to 2, 6 to 25).map { (m, d) -> LocalDate(LocalDate.now().year + 1, m, d) }.first { it.dayOfWeek <= 5 }
        val first = open(holiday)
        waitFor { "Vacation" in AppScreens.texts(first) }
        compose.onNodeWithText("Vacation").performClick()
        waitFor { first.findViewById<View>(R.id.addButton) != null }

        confirm(first)
        // Confirming on a holiday brings a dialog with an override button and bullet lines about
        // the conflict.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.overrideButton) != null }
        assertTrue(dialogTexts().any { it.startsWith("\u2022 ") && "Day" in it })
        // Overriding posts the absence anyway.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.overrideButton).performClick()

        waitFor { first.isFinishing }
        assertEquals(listOf("Vacation"), day(holiday).absences.map { it.name })

        val second = openForm(holiday, "Sick leave")
        // A second absence on the same day names the existing Vacation and keeps the add button
        // disabled.
        waitFor { AppScreens.texts(second).any { "(Vacation)" in it } }
        assertFalse(second.findViewById<View>(R.id.addButton).isEnabled)
    }

    @Test
    fun adjustmentFormPostsTheUnpaidTimeAsAPaidInterval() {
        // 10:00 to 11:30 is 90 minutes, the segment's 90.0, which the posted adjustment's value
        // must equal.
        val unpaid = UserCalculations.DailyCalculation.Segment(null, workday.toDateTime(LocalTime(10, 0)),
            workday.toDateTime(LocalTime(11, 30)), 7, 90.0, null)
        val activity = openForm(workday, "Paid time interval", unpaid)
        compose.onNodeWithText("Confirm").performScrollTo().performClick()

        waitFor { activity.isFinishing }
        val adjustment = day(workday).adjustments.single()
        assertEquals("Paid time interval", adjustment.adjustmentName)
        assertEquals(90.0, adjustment.value, 0.0)
    }

    @Test
    fun aTurnedScreenKeepsTheListItsLinksAndDropsTheFormsPendingCheck() {
        // The controller is kept so the same screen can be recreated; screen.get() returns the
        // current instance after each recreate.
        val screen = Robolectric.buildActivity(AddRequestActivity::class.java,
            AddRequestActivity.getIntent(app, workday.toDateTimeAtStartOfDay(), null)).setup()
        waitFor { "More" in AppScreens.texts(screen.get()) }
        compose.onNodeWithText("More").performClick()
        waitFor { "Doctor's appointment" in AppScreens.texts(screen.get()) }

        screen.recreate()
        // The full list that More opened is still shown after recreation.
        waitFor { "Doctor's appointment" in AppScreens.texts(screen.get()) }
        compose.onNodeWithText("Doctor's appointment").performScrollTo().performClick()
        waitFor { screen.get().findViewById<View>(R.id.addButton) != null }

        // The form's period check is still on its way when the screen turns again.
        confirm(screen.get())
        screen.recreate()
        // A condition that never holds simply runs the looper for 1 s, giving the dropped check
        // time to land; the new form must still show its add button.
        TestSupport.idleUntil(1000) { false }
        assertTrue(screen.get().findViewById<View>(R.id.addButton).isShown)
    }

    @Test
    fun eachFormShowsTheServersError() {
        // One refused definition for each kind of form; each form is confirmed through whichever
        // button it has.
        for ((definition, kind) in listOf("Terminal login (retired)" to "clocking", "Blood donation (old)" to "absence", "Travel allowance (old)" to "adjustment")) {
            val activity = openForm(workday, definition)
            if (activity.findViewById<View>(R.id.addButton) != null) confirm(activity)
            else compose.onNodeWithText("Confirm").performScrollTo().performClick()

            // The error dialog names the kind of definition, and the activity stays open.
            waitFor { dialogTexts().any { it.startsWith("Unknown or inactive $kind definition") } }
            assertFalse(activity.isFinishing)
        }
    }
}
