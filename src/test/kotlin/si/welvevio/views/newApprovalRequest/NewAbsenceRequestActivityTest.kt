package si.welvevio.views.newApprovalRequest

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.runBlocking
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import si.welvevio.AppScreens
import si.welvevio.R
import si.welvevio.TestSupport
import si.welvevio.data.StatisticsClient
import si.welvevio.network.responseCallAdapter.NetworkResponse
import si.welvevio.views.common.typeGroup.CheckView

/** NewAbsenceRequestActivity (AllHours flavour) as the Requests tab's add button starts it, signed in as ana. */
@RunWith(RobolectricTestRunner::class)
class NewAbsenceRequestActivityTest {
    private var server = TestSupport.startServer()
    private val day = generateSequence(LocalDate(LocalDate.now().year + 1, 3, 2)) { it.plusDays(1) }.first { it.dayOfWeek <= 5 }

    @After
    fun stop() = server.stop()

    @Test
    fun postsThePartialAbsenceOfTheChosenDefinition() {
        TestSupport.signIn()
        val activity = open().get()
        assertTrue(TestSupport.idleUntil { "Doctor's appointment" in AppScreens.texts(activity) })
        assertTrue("Blood donation (old)" !in AppScreens.texts(activity))

        val types = activity.findViewById<ViewGroup>(R.id.typeGroupView)
        (0 until types.childCount).map { types.getChildAt(it) }.filterIsInstance<CheckView>().first { it.getText() == "Doctor's appointment" }.performClick()
        activity.findViewById<View>(R.id.allDayAbsenceSwitch).performClick()
        activity.findViewById<View>(R.id.addButton).performClick()

        assertTrue(TestSupport.idleUntil { activity.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val absence = runBlocking {
            (StatisticsClient().getUserCalculations(day.toDateTimeAtStartOfDay()) as NetworkResponse.Success).data.dailyCalculations.single().absences.single()
        }
        assertEquals("Doctor's appointment", absence.name)
        assertEquals(listOf(8, 12), listOf(absence.partialTimeFrom!!.hourOfDay, absence.partialTimeTo!!.hourOfDay))
    }

    /** Leaving before the definitions fail or arrive, or before the period check answers, drops the answer. */
    @Test
    fun answersAfterTheScreenHasGoneAreDropped() {
        TestSupport.signIn()
        server.stop()
        leave(build().create().start().resume())
        server = TestSupport.startServer()
        TestSupport.signIn()
        leave(build().create().start().resume())

        val screen = open()
        assertTrue(TestSupport.idleUntil { "Doctor's appointment" in AppScreens.texts(screen.get()) })
        screen.get().findViewById<View>(R.id.addButton).performClick()
        leave(screen)
    }

    private fun build() = Robolectric.buildActivity(NewAbsenceRequestActivity::class.java,
        NewAbsenceRequestActivity.getIntent(RuntimeEnvironment.getApplication(), day.toDateTimeAtStartOfDay()))

    private fun open() = build().setup()

    private fun leave(screen: ActivityController<NewAbsenceRequestActivity>) {
        screen.pause().stop().destroy()
        TestSupport.idleUntil(1000) { false }
    }
}
