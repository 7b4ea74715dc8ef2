/*
 * Drives NewAbsenceRequestActivity under Robolectric against a stub server that starts when the
 * test class is built, so every test gets its own. The tests build the activity through an
 * ActivityController and pick an absence definition in the type group or through Compose. They
 * then check three things: the request posted to the server; which sheets and pickers survive
 * recreation and a parcelled state restore; and that answers arriving after the screen is gone are
 * dropped. The After step stops whichever server is current and clears stub.data, which one test
 * points at rewritten data.
 */
package si.welvevio.views.newApprovalRequest

import android.app.Activity
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.fragment.app.DialogFragment
import com.google.gson.JsonParser
import java.io.File
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
import si.welvevio.data.StatisticsClient
import si.welvevio.extensions.getTimeString
import si.welvevio.network.responseCallAdapter.NetworkResponse
import si.welvevio.views.common.typeGroup.CheckView
import si.welvevio.views.home.actionsBottomSheet.ActionsBottomSheet

/** NewAbsenceRequestActivity (AllHours flavour) as the Requests tab's add button starts it, signed in as ana. */
@RunWith(RobolectricTestRunner::class)
class NewAbsenceRequestActivityTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * JUnit builds a new instance for every test, so each test starts its own server here; it is a
     * var because one test restarts it on other data.
     */
    private var server = TestSupport.startServer()
    /**
     * Joda numbers Monday 1 to Sunday 7, so dayOfWeek <= 5 takes the first weekday from the second
     * of March next year. If that day is a Saturday, the sequence moves on to the Monday two days
     * later.
     */
    private val day = generateSequence(LocalDate(LocalDate.now().year + 1, 3, 2)) { it.plusDays(1) }.first { it.dayOfWeek <= 5 }

    @After
    fun stop() {
        server.stop()
        System.clearProperty("stub.data")
    }

    @Test
    fun postsThePartialAbsenceOfTheChosenDefinition() {
        TestSupport.signIn()
        val activity = open().get()
        // Doctor's appointment is offered and Blood donation (old) is not listed.
        assertTrue(TestSupport.idleUntil { "Doctor's appointment" in AppScreens.texts(activity) })
        assertTrue("Blood donation (old)" !in AppScreens.texts(activity))

        // The definition is picked among the CheckView children of the type group by their text.
        val types = activity.findViewById<ViewGroup>(R.id.typeGroupView)
        (0 until types.childCount).map { types.getChildAt(it) }.filterIsInstance<CheckView>().first { it.getText() == "Doctor's appointment" }.performClick()
        // The click turns all-day off, so the request is a partial one.
        activity.findViewById<View>(R.id.allDayAbsenceSwitch).performClick()
        activity.findViewById<View>(R.id.addButton).performClick()

        // Success is read from the activity finishing with RESULT_OK.
        assertTrue(TestSupport.idleUntil { activity.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val absence = runBlocking {
            (StatisticsClient().getUserCalculations(day.toDateTimeAtStartOfDay()) as NetworkResponse.Success).data.dailyCalculations.single().absences.single()
        }
        assertEquals("Doctor's appointment", absence.name)
        // No time was picked, so 8 to 12 are the hours the screen starts with for a partial
        // absence.
        assertEquals(listOf(8, 12), listOf(absence.partialTimeFrom!!.hourOfDay, absence.partialTimeTo!!.hourOfDay))
    }

    @Test
    fun thePeriodSheetAndTheTimePickerOpenWhenTheScreenIsRecreatedCloseAndTheTimeIsPickedAgain() {
        TestSupport.signIn()
        // Built through a controller because the test recreates the activity.
        val screen = Robolectric.buildActivity(NewAbsenceRequestActivity::class.java,
            NewAbsenceRequestActivity.getIntent(RuntimeEnvironment.getApplication(), DateTime.now())).setup()
        // Each tap idles the main looper, so the sheet or picker it opens is up before the next
        // step.
        fun tap(id: Int) = screen.get().findViewById<View>(id).performClick().also { shadowOf(Looper.getMainLooper()).idle() }
        // Recreates the activity and waits for the definitions to load again. It then returns the
        // DialogFragments left in the new instance's fragment manager.
        fun recreated() = screen.recreate().also { assertTrue(TestSupport.idleUntil { "Doctor's appointment" in AppScreens.texts(screen.get()) }) }
            .get().supportFragmentManager.fragments.filterIsInstance<DialogFragment>()
        fun partialAbsence() = screen.get().run {
            val types = findViewById<ViewGroup>(R.id.typeGroupView)
            (0 until types.childCount).map { types.getChildAt(it) }.filterIsInstance<CheckView>().first { it.getText() == "Doctor's appointment" }.performClick()
            // Setting isChecked directly leaves all-day off whatever state the switch was in.
            findViewById<CompoundButton>(R.id.allDayAbsenceSwitch).isChecked = false
            assertTrue(findViewById<View>(R.id.startTimeLayout).isShown)
        }
        tap(R.id.periodOptionsLayout)
        // The period sheet open at recreation must not come back.
        assertEquals("the sheet, recreated empty", emptyList<DialogFragment>(), recreated())
        partialAbsence()
        tap(R.id.startTimeLayout)
        // Nor must the time picker open at recreation.
        assertEquals("the picker, recreated without its callback", emptyList<DialogFragment>(), recreated())

        partialAbsence()
        tap(R.id.startTimeLayout)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).run {
            // 9:30 is picked, and the start time field must then show it in the app's time format.
            updateTime(9, 30)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        assertEquals(DateTime.now().withTime(9, 30, 0, 0).getTimeString(), screen.get().findViewById<TextView>(R.id.startTimeTextView).text.toString())
    }

    @Test
    fun theTypeSheetOpenAsTheAppGoesToTheBackgroundIsSavedAndClosedWhenTheScreenComesBack() {
        // An eighth active definition, so the type is picked in the actions sheet
        server.stop()
        val data = JsonParser.parseString(File("stubs/server/data.json").readText()).asJsonObject
        // Makes the definition with Id ad-blood active in the copy, leaving the rest of the data
        // as it is.
        data.getAsJsonArray("AbsenceDefinitions").map { it.asJsonObject }.first { it["Id"].asString == "ad-blood" }.addProperty("IsActive", true)
        // The property must point at the new file before the restart below loads it.
        System.setProperty("stub.data", File.createTempFile("data", ".json").apply { deleteOnExit(); writeText(data.toString()) }.path)
        server = TestSupport.startServer()
        TestSupport.signIn()
        val intent = NewAbsenceRequestActivity.getIntent(RuntimeEnvironment.getApplication(), LocalDate.now().toDateTimeAtStartOfDay())
        val screen = Robolectric.buildActivity(NewAbsenceRequestActivity::class.java, intent).setup()
        assertTrue(TestSupport.idleUntil { "Vacation" in AppScreens.texts(screen.get()) })
        compose.onNodeWithText("Vacation").performClick()
        assertTrue(TestSupport.idleUntil(2000) { screen.get().supportFragmentManager.fragments.any { it is ActionsBottomSheet } })

        // The system keeps the saved state as a parcel, and a new process reads it back.
        val saved = Bundle().also { screen.pause().stop().saveInstanceState(it) }
        // Writing the bundle into a Parcel and rewinding puts the saved state through real
        // parcelling, as a restore in a new process would.
        val parcel = Parcel.obtain().apply { writeBundle(saved); setDataPosition(0) }
        // A new activity, not a recreate of the old one, is set up from the bundle read back with
        // this class's loader.
        val again = Robolectric.buildActivity(NewAbsenceRequestActivity::class.java, intent).setup(parcel.readBundle(javaClass.classLoader)).get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(again.supportFragmentManager.fragments.none { it is ActionsBottomSheet })
    }

    /** Leaving before the definitions fail or arrive, or before the period check answers, drops the answer. */
    @Test
    fun answersAfterTheScreenHasGoneAreDropped() {
        TestSupport.signIn()
        // First pass, with the server down: the definitions request fails after the screen has
        // gone.
        server.stop()
        leave(build().create().start().resume())
        // Second pass, with the server back: the definitions arrive after the screen has gone.
        server = TestSupport.startServer()
        TestSupport.signIn()
        leave(build().create().start().resume())

        val screen = open()
        assertTrue(TestSupport.idleUntil { "Doctor's appointment" in AppScreens.texts(screen.get()) })
        // Third pass: the add button sends the period check, and the screen leaves before it
        // answers.
        screen.get().findViewById<View>(R.id.addButton).performClick()
        leave(screen)
    }

    private fun build() = Robolectric.buildActivity(NewAbsenceRequestActivity::class.java,
        NewAbsenceRequestActivity.getIntent(RuntimeEnvironment.getApplication(), day.toDateTimeAtStartOfDay()))

    /**
     * setup runs the activity through create, start and resume and makes it visible.
     */
    private fun open() = build().setup()

    private fun leave(screen: ActivityController<NewAbsenceRequestActivity>) {
        // Destroys the activity, then lets the app run for the helper's whole limit so any late
        // answer arrives after destruction.
        screen.pause().stop().destroy()
        TestSupport.idleUntil(1000) { false }
    }
}
