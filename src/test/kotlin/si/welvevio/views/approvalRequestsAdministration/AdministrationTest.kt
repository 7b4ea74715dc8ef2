/*
 * Exercises the Admin tab as a signed-in manager against a stub server seeded with other users'
 * requests. startApp replays the splash hand-off, and openAdminTab taps the bottom-navigation item
 * and waits for either the onboarding or the list. rows, names and tab read the list through
 * Compose semantics, while serverRequests and pendingOf read the same data straight from the REST
 * API, so each UI action can be checked on both sides. The tests cover onboarding persistence, tab
 * and sort order, swipe approve and reject, bulk approval, the details screen's
 * reject-with-comment result, and the pending badge.
 */
package si.welvevio.views.approvalRequestsAdministration

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.startup.InitializationProvider
import java.time.Duration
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import si.welvevio.AppScreens
import si.welvevio.R
import si.welvevio.TestSupport
import si.welvevio.models.api.ApprovalRequest
import si.welvevio.models.api.ApprovalStatus
import si.welvevio.network.RestClient
import si.welvevio.views.approvalRequestDetails.ApprovalRequestDetailsActivity
import si.welvevio.views.navigation.MainActivity
import si.welvevio.views.navigation.MainNavigationFragment
import si.welvevio.views.splash.SplashActivity

/** Issue 11: the Admin tab as the manager marko, with other users' requests seeded in the stub. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class AdministrationTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The server is started as a field, so JUnit's fresh instance per test gives each test its own
     * stub data.
     */
    private val server = TestSupport.startServer()

    @Before
    fun signIn() {
        // The sign-in runs before every test, because each test begins from its own freshly
        // started server.
        TestSupport.signIn("marko", "marko123")
    }

    @After
    fun stop() {
        server.stop()
    }

    /** The app's start with a signed-in user: SplashActivity hands over to MainActivity and finishes. */
    private fun startApp(): ActivityController<MainActivity> {
        // Setting up the splash with a signed-in user makes it start the main screen and finish
        // itself. The intent it started is then reused to build MainActivity, as the system would.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertTrue(splash.get().isFinishing)
        // The finished splash is torn down so that only the main screen stays alive.
        splash.pause().stop().destroy()
        return Robolectric.buildActivity(MainActivity::class.java, started).setup()
    }

    /**
     * Fetching the nodes never fails when nothing matches, unlike an assertion, so this can be
     * polled inside waits.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    private fun openAdminTab(app: ActivityController<MainActivity> = startApp()): MainActivity {
        app.get().findViewById<View>(R.id.navigationAdmin).performClick()
        // Either state ends the wait: the onboarding's "Start" shows until the onboarding is
        // finished, and after that the list loads directly.
        TestSupport.idleUntil { shown("Start") || rows().isNotEmpty() }
        return app.get()
    }

    private fun skipOnboarding() {
        // Skipping closes the onboarding for this run only; the next test shows it still comes
        // back on the next start.
        compose.onNodeWithText("Skip").performClick()
        TestSupport.idleUntil { rows().isNotEmpty() }
    }

    /** The request rows shown, each as the texts on it (name, title, period). */
    private fun rows(): List<List<String>> =
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick) and SemanticsMatcher.keyIsDefined(SemanticsProperties.Text))
            .fetchSemanticsNodes().map { node -> node.config[SemanticsProperties.Text].map { it.text } }

    /**
     * The first text of each row is the requester's name.
     */
    private fun names() = rows().map { it.first() }

    private fun tab(title: String) {
        compose.onNodeWithText(title).performClick()
        // The condition never holds, so this wait always runs its whole 1000 limit, giving the
        // newly chosen tab time to load.
        TestSupport.idleUntil(1000) { false }
    }

    /** The requests the server holds now, as the manager reads them. */
    private fun serverRequests(): List<ApprovalRequest> =
        RestClient.api.getAllApprovalRequests(0, DateTime().minusMonths(1).toString(), DateTime().plusYears(2).toString(), 0).execute().body()!!

    /**
     * Throws unless the server holds exactly one pending request for that name.
     */
    private fun pendingOf(name: String) = serverRequests().single { it.userFullName == name && it.status == ApprovalStatus.Pending }

    /**
     * Wrapping the wait in assertTrue makes a toast that never appears fail the test instead of
     * passing quietly.
     */
    private fun waitForToast(text: String) = assertTrue(TestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == text })

    @Test
    fun adminTabStepsThroughOnboardingThenListsRequestsByTabAndSort() {
        openAdminTab()
        // Each pair is the onboarding page's title and the button that moves past it. The last
        // button, "Close", finishes the onboarding for good.
        for ((title, button) in listOf("Welcome" to "Start", "Details" to "Next", "Swipe right" to "Next", "Swipe left" to "Next", "Bulk actions" to "Close")) {
            assertTrue(shown(title))
            compose.onNodeWithText(button).performClick()
        }
        TestSupport.idleUntil { rows().isNotEmpty() }
        assertFalse(shown("Bulk actions"))

        assertEquals(listOf("Ana Novak", "Luka Horvat", "Nika Golob", "Maja Kovacic", "Jure Krajnc", "Sara Mlakar"), names())
        compose.onNodeWithText("Period").performClick()
        TestSupport.idleUntil(1000) { false }
        assertTrue(shown("Last change"))
        // Choosing "Period" switches the sort: the "Last change" label appears and the same six
        // pending rows come back in a different order.
        assertEquals(listOf("Ana Novak", "Luka Horvat", "Maja Kovacic", "Jure Krajnc", "Nika Golob", "Sara Mlakar"), names())
        tab("APPROVED")
        assertEquals(listOf("Ana Novak", "Tomaz Vidmar"), names())
        tab("REJECTED")
        // Only the name and title are compared, because the period text depends on when the seeded
        // requests fall relative to now.
        assertEquals(listOf(listOf("Ana Novak", "Overtime (+0:45)"), listOf("Petra Zupancic", "Vacation")), rows().map { it.take(2) })
    }

    @Test
    fun skippedOnboardingShowsAgainOnTheNextStartAndFinishedOnboardingDoesNot() {
        var app = startApp()
        openAdminTab(app)
        skipOnboarding()
        app.pause().stop().destroy()

        app = startApp()
        openAdminTab(app)
        assertTrue(shown("Welcome"))
        listOf("Start", "Next", "Next", "Next", "Close").forEach { compose.onNodeWithText(it).performClick() }
        app.pause().stop().destroy()

        openAdminTab()
        TestSupport.idleUntil { rows().isNotEmpty() }
        assertFalse(shown("Welcome"))
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("u-marko", Context.MODE_PRIVATE)
            .getBoolean("Administration_ShowOnboarding", true))
    }

    @Test
    fun swipeRightApprovesAndSwipeLeftRejectsAPendingRequest() {
        openAdminTab()
        skipOnboarding()
        val ana = pendingOf("Ana Novak")
        val luka = pendingOf("Luka Horvat")
        // The first row's period text is kept, so the approved row can be matched with the same
        // period.
        val anaPeriod = rows().first()[2]

        compose.onNodeWithText("Ana Novak").performTouchInput { swipeRight() }
        waitForToast("Request approved")
        compose.onNodeWithText("Luka Horvat").performTouchInput { swipeLeft() }
        waitForToast("Request rejected")

        // Both swiped rows leave the pending list, leaving four of the original six.
        assertEquals(listOf("Nika Golob", "Maja Kovacic", "Jure Krajnc", "Sara Mlakar"), names())
        tab("APPROVED")
        assertTrue(rows().contains(listOf("Ana Novak", "Vacation", anaPeriod)))
        tab("REJECTED")
        assertTrue(names().contains("Luka Horvat"))
        assertEquals(ApprovalStatus.Rejected, serverRequests().single { it.id == luka.id }.status)
        // Signing in as the requester and reading their personal requests confirms the approval
        // from the applicant's side, not just in the manager's list.
        TestSupport.signIn("ana", "ana123")
        val anasOwn = RestClient.api.getPersonalApprovalRequests(DateTime().minusYears(2).toString(), DateTime().plusYears(1).toString()).execute().body()!!
        assertEquals(ApprovalStatus.Approved, anasOwn.single { it.id == ana.id }.status)
    }

    @Test
    fun longPressStartsSelectionAndTheConfirmedBulkApprovesThemAll() {
        val main = openAdminTab()
        skipOnboarding()

        // A long press starts selection with that one row, and "Select all" then takes all six
        // pending rows.
        compose.onNodeWithText("Luka Horvat").performTouchInput { longClick() }
        TestSupport.idleUntil { shown("Selected: 1") }
        compose.onNodeWithText("Select all").performClick()
        TestSupport.idleUntil { shown("Selected: 6") }
        compose.onNodeWithText("Approve").performClick()
        TestSupport.idleUntil { shown("Approve 6 requests?") }
        compose.onNodeWithText("Confirm").performClick()
        waitForToast("Requests approved")

        assertTrue(serverRequests().none { it.status == ApprovalStatus.Pending })
        compose.waitForIdle()
        assertTrue(AppScreens.texts(main).contains("No requests"))
        tab("APPROVED")
        // The approved tab showed two rows before, and the six bulk approvals make 2 + 6 = 8.
        assertEquals(8, rows().size)
    }

    @Test
    fun detailsInAdminModeRejectWithACommentAndTheListShowsIt() {
        val app = startApp()
        openAdminTab(app)
        skipOnboarding()
        val luka = pendingOf("Luka Horvat")

        compose.onNodeWithText("Luka Horvat").performClick()
        // Tapping a row starts the details screen for a result, with admin mode set in its extras.
        val opened = shadowOf(app.get()).nextStartedActivityForResult
        assertTrue(opened.intent.getBooleanExtra(ApprovalRequestDetailsActivity.ARG_IS_ADMIN_MODE, false))
        // The list is paused and stopped while the details screen covers it, as on a device.
        app.pause().stop()
        val details = Robolectric.buildActivity(ApprovalRequestDetailsActivity::class.java, opened.intent).setup().get()
        TestSupport.idleUntil { shown("Holidays with family") }
        compose.onNode(hasSetTextAction()).performTextInput("Team is short that week")
        compose.onNodeWithContentDescription("Reject").performClick()
        TestSupport.idleUntil { details.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(details).resultCode)
        // The details screen's result is delivered back to the list by hand. Restarting the list
        // then lets its result handling show the toast and reload.
        shadowOf(app.get()).receiveResult(opened.intent, shadowOf(details).resultCode, shadowOf(details).resultIntent)
        app.restart().resume()
        waitForToast("Request rejected")
        TestSupport.idleUntil { !names().contains("Luka Horvat") }
        assertFalse(names().contains("Luka Horvat"))
        tab("REJECTED")
        assertTrue(names().contains("Luka Horvat"))
        val decided = serverRequests().single { it.id == luka.id }
        assertEquals(ApprovalStatus.Rejected, decided.status)
        // The comment typed on the details screen must reach the server as the approver's comment.
        assertEquals("Team is short that week", decided.additionalData.approversComment)
    }

    @Test
    fun pendingBadgeCountsRequestsAndRefreshesWhenTheAppComesBack() {
        // A device creates the manifest's providers as the app starts; Robolectric doesn't: this is the
        // start-up one that sets up ProcessLifecycleOwner.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "si.welvevio.androidx-startup")
        val app = startApp()
        // The bottom navigation lives in a fragment, found by type, whose binding holds the badge.
        val navigation = app.get().supportFragmentManager.fragments.single { it is MainNavigationFragment } as MainNavigationFragment
        // This is null while no badge exists, so the waits below treat a missing badge as not
        // matching yet.
        fun badge() = navigation.binding.bnv.getBadge(R.id.navigationAdmin)?.number
        TestSupport.idleUntil { badge() == 6 }
        assertEquals(6, badge())

        app.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // ProcessLifecycleOwner waits 700 ms before ON_STOP
        // One pending request is changed on the server while the app is in the background. After
        // resuming, the badge must drop from 6 to 5.
        RestClient.api.updateApprovalRequest(pendingOf("Luka Horvat").id, 1, null).execute()
        app.restart().resume()
        TestSupport.idleUntil { badge() == 5 }
        assertEquals(5, badge())
    }
}
