/*
 * Walks the sign-in paths end to end against the stub server. These are the AppAuth web flow
 * through a fake browser, the password form shown when no browser exists, and the screens a
 * signed-in user then sees, down to logging out. signInOnTheWeb drives the web flow by hand: it
 * plays the browser's part and hands the redirect to whichever activity the manifest registers for
 * it. Config fixes the screen size so layouts measure the same on every run. The Compose rule is
 * empty because Robolectric launches the activities, and the rule only finds and drives their
 * Compose nodes.
 */
package si.welvevio.views

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.view.View
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.net.HttpURLConnection
import java.net.URL
import net.openid.appauth.AuthorizationManagementActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowDialog
import si.welvevio.AppScreens
import si.welvevio.R
import si.welvevio.TestSupport
import si.welvevio.helpers.LoginManager
import si.welvevio.views.authenticationSuccess.AuthenticationSuccessActivity
import si.welvevio.views.loginFallback.LoginFallbackActivity
import si.welvevio.views.navigation.MainActivity
import si.welvevio.views.reminders.locationReminders.LocationBasedRemindersActivity
import si.welvevio.views.reminders.timeBasedReminders.TimeBasedRemindersActivity
import si.welvevio.views.splash.SplashActivity
import si.welvevio.views.userProfile.UserProfileActivity
import stub.StubServer

/** Signing in on the web or with the password form, what MainActivity then shows, and logging out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SignInTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = TestSupport.startServer()
    }

    @After
    fun tearDown() = server.stop()

    /** A browser on the device, so that SplashActivity's AppAuth request can open the sign-in page. */
    private fun installBrowser() {
        // An installed package with an ACTION_VIEW activity for http and https is what lets
        // AppAuth find a browser; without it SplashActivity opens the password form, which
        // withoutABrowserThePasswordFormSignsIn relies on.
        val packageManager = shadowOf(app.packageManager)
        val browser = ComponentName("com.android.chrome", "com.android.chrome.Main")
        // AppAuth describes a browser by its package, version and signatures, so the package info
        // carries all three.
        packageManager.installPackage(PackageInfo().apply {
            packageName = browser.packageName
            versionName = "120.0"
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(ByteArray(32) { 7 }))
            applicationInfo = ApplicationInfo().apply { packageName = browser.packageName }
        })
        // The activity is added before its intent filter, since the filter is attached to that
        // component.
        packageManager.addActivityIfNotPresent(browser)
        packageManager.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
            addDataScheme("https")
        })
    }

    /**
     * Starts the app up to AppAuth's sign-in page in the browser; [answer] is the browser's part and
     * gives the redirect for the page's address. The redirect goes where the manifest sends it, and
     * AppAuth hands its result on; returns the activity it starts.
     */
    private fun signInOnTheWeb(answer: (Uri) -> String): Intent {
        installBrowser()
        // With a browser present, SplashActivity starts AuthorizationManagementActivity, whose
        // intent is taken from the queue on the next line.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val management: ActivityController<AuthorizationManagementActivity> =
            Robolectric.buildActivity(AuthorizationManagementActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // That activity in turn starts the browser's intent, whose data is the sign-in page's URL
        // carrying the authorization request.
        val page = shadowOf(app).nextStartedActivity.data!!
        val redirect = Intent(Intent.ACTION_VIEW, Uri.parse(answer(page))).addCategory(Intent.CATEGORY_BROWSABLE)
        // The receiver is looked up through the manifest rather than named, so the test follows
        // whatever activity the app registers for its redirect.
        val receiver = app.packageManager.resolveActivity(redirect, 0)!!.activityInfo.name
        // Pausing and stopping mirrors the management activity going behind the browser while the
        // user signs in.
        management.pause().stop()
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildActivity(Class.forName(receiver) as Class<android.app.Activity>, redirect).setup()
        // The receiver restarted the management activity with the response; delivering it as a new
        // intent and resuming lets AppAuth start the completion intent, which is returned.
        management.newIntent(shadowOf(app).nextStartedActivity).restart().resume()
        return shadowOf(app).nextStartedActivity
    }

    private fun startedWhenIdle(): Intent? {
        // Waits without taking the next intent, then takes it; the result is null if none arrived
        // within 15 s.
        TestSupport.idleUntil(15000) { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Reads the most recent dialog's texts and throws if no dialog has been shown.
     */
    private fun dialogTexts() = AppScreens.texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /** The identity stand-in's sign-in page answers with a redirect that carries the code. */
    private val asMarko = { page: Uri ->
        val connection = URL("$page&login_hint=marko").openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        connection.getHeaderField("Location")
    }

    @Test
    fun aWebSignInAtTheIdentityServerOpensMainActivity() {
        // The completion intent opens AuthenticationSuccessActivity, which exchanges the code for
        // tokens.
        AppScreens.launch(AuthenticationSuccessActivity::class.java, signInOnTheWeb(asMarko))

        // The code signs in marko as u-marko with a Bearer token.
        assertEquals(MainActivity::class.java.name, startedWhenIdle()?.component?.className)
        assertEquals("u-marko", LoginManager.currentUser?.id)
        assertEquals("Bearer", LoginManager.getAccessToken()?.tokenType)
    }

    @Test
    fun aWebSignInWhoseScreenIsRecreatedMeanwhileExchangesTheCodeOnceAndOpensMainActivity() {
        // Recreating right after setup gives the new instance the same intent while the exchange
        // may still be running; the test then expects MainActivity and no error dialog, so the
        // code is redeemed only once.
        Robolectric.buildActivity(AuthenticationSuccessActivity::class.java, signInOnTheWeb(asMarko)).setup().recreate()

        assertEquals(MainActivity::class.java.name, startedWhenIdle()?.component?.className)
        // Allows 3 s for a late dialog; if one appeared, the assert fails and shows its texts.
        TestSupport.idleUntil(3000) { ShadowDialog.getLatestDialog() != null }
        assertNull(ShadowDialog.getLatestDialog()?.let { "an error dialog: ${dialogTexts()}" })
    }

    @Test
    fun aWebSignInErrorShowsTheErrorDialogWhoseOkStartsAgain() {
        // The browser answers with an error redirect that carries the request's state, which
        // AppAuth matches before passing the error on.
        val done = signInOnTheWeb { page ->
            "${page.getQueryParameter("redirect_uri")}?error=access_denied&state=${page.getQueryParameter("state")}"
        }
        AppScreens.launch(AuthenticationSuccessActivity::class.java, done)
        // The dialog's title comes first in its texts.
        assertEquals("Oops", dialogTexts().first())

        // The OK button goes back to the splash and leaves no user saved.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveButton).performClick()

        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertNull(LoginManager.currentUser)
    }

    @Test
    fun withoutABrowserThePasswordFormSignsIn() {
        // No browser is installed in this test, so the splash leads to LoginFallbackActivity.
        val form = AppScreens.launch(SplashActivity::class.java)
        assertEquals(LoginFallbackActivity::class.java, form.javaClass)

        // Field 0 is the username and field 1 the password, in the order the semantics tree lists
        // them; "Log in" stays disabled until both fields hold text.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("ana")
        compose.onNodeWithText("Log in").assertIsNotEnabled()
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("wrong")
        compose.onNodeWithText("Log in").assertIsEnabled().performClick()
        TestSupport.idleUntil(15000) { ShadowDialog.getLatestDialog() != null }
        // The wrong password makes the server answer invalid_grant, which the dialog shows between
        // its title and its button.
        assertEquals(listOf("Oops", "invalid_grant", "Ok"), dialogTexts())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveButton).performClick()
        // Replacement clears "wrong" before the correct password goes in.
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("ana123")
        compose.onNodeWithText("Log in").performClick()

        assertEquals(MainActivity::class.java.name, startedWhenIdle()?.component?.className)
        assertEquals("Ana Novak", LoginManager.currentUser?.fullName)
    }

    @Test
    fun mainActivityShowsTheTabsTheClaimsAllowAndTheUsersInitials() {
        // Only visible menu items count, so tabs hidden for the user's claims are left out.
        fun tabs(main: android.app.Activity): List<String> {
            val menu = main.findViewById<BottomNavigationView>(R.id.bnv).menu
            return (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.title.toString() }
        }
        // ana's claims give three tabs and the initials AN.
        TestSupport.signIn()
        val employee = AppScreens.launch(SplashActivity::class.java)
        assertEquals(MainActivity::class.java, employee.javaClass)
        assertEquals(listOf("Home", "Timelines", "Requests"), tabs(employee))
        assertTrue(AppScreens.texts(employee).contains("AN"))

        // Signing in again replaces the saved user, so the next launch builds MainActivity for
        // marko, with five tabs and MK.
        TestSupport.signIn("marko", "marko123")
        val manager = AppScreens.launch(SplashActivity::class.java)
        assertEquals(listOf("Home", "Timelines", "Presence", "Requests", "Administration"), tabs(manager))
        assertTrue(AppScreens.texts(manager).contains("MK"))
    }

    @Test
    fun theAvatarOpensTheProfileWhoseLogOutForgetsTheUser() {
        TestSupport.signIn()
        // The avatar's click only queues an intent; it is launched on the next line so the
        // profile's texts can be read.
        AppScreens.launch(SplashActivity::class.java).findViewById<View>(R.id.profileView).performClick()
        val profile = AppScreens.launch(UserProfileActivity::class.java, shadowOf(app).nextStartedActivity)
        assertTrue(AppScreens.texts(profile).containsAll(listOf("AN", "Ana Novak", "Location reminders", "Time reminders", "Log out")))

        // Each reminder entry queues its activity, and the intent is taken at once so the next
        // check reads the next intent.
        compose.onNodeWithText("Location reminders").performClick()
        assertEquals(LocationBasedRemindersActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        compose.onNodeWithText("Time reminders").performClick()
        assertEquals(TimeBasedRemindersActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        compose.onNodeWithText("Log out").performClick()
        // Logging out clears the user and the token and restarts at the splash; here the whole
        // flag set must equal exactly the two task flags.
        val restart = startedWhenIdle()!!

        assertEquals(SplashActivity::class.java.name, restart.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)
        assertNull(LoginManager.currentUser)
        assertNull(LoginManager.getAccessToken())
    }
}
