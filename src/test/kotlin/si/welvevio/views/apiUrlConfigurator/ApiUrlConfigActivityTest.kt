/*
 * Drives the first-run server-address screen from a cold splash launch against a local stub
 * server. An invalid address, and then an extra URL with a plain-http scheme, are each refused
 * with a toast. Once the extra field is blanked, the save goes through. The test then checks the
 * two stored URLs and the restart intent's flags, and relaunches the splash with that intent to
 * confirm it lands on the login fallback screen.
 */
package si.welvevio.views.apiUrlConfigurator

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import si.welvevio.AppScreens
import si.welvevio.views.loginFallback.LoginFallbackActivity
import si.welvevio.views.splash.SplashActivity
import stub.StubServer

/** A fresh install: the server address is checked, saved, and the app starts again with it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ApiUrlConfigActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        // Port 0 lets the system choose a free port, so every URL here is built from
        // server.address() and not from a fixed value.
        server = StubServer.start(0)
    }

    @After
    fun tearDown() = server.stop()

    private fun type(field: Int, text: String) {
        // Fields are picked by index among all nodes that accept text: 0 is the main address, and
        // 1 exists only after "Additional configuration" is expanded. Clearing first makes the
        // input replace the old text.
        compose.onAllNodes(hasSetTextAction())[field].performTextClearance()
        compose.onAllNodes(hasSetTextAction())[field].performTextInput(text)
    }

    private fun save(): CharSequence? {
        compose.onNodeWithText("Save").performClick()
        // This returns the newest toast seen so far, so each assertion relies on the save having
        // just shown one.
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun theAddressIsCheckedThenSavedAndTheAppStartsAgainWithIt() {
        AppScreens.launch(SplashActivity::class.java)

        type(0, "not an address")
        assertEquals("Invalid API address", save())
        type(0, server.address())
        compose.onNodeWithText("Additional configuration").performClick()
        // Only the scheme is made wrong, so the refusal can come from nothing but the https rule.
        type(1, server.address().replace("https:", "http:") + "/TimeSpaceAPI/api/v1")
        assertEquals("The API address must start with https", save())
        // With the extra field empty, both stored URLs come from the main address: the stub base
        // plus "/TimeSpaceAPI/api/v1/" and plus "/IdentityServerAPI/".
        type(1, "")
        save()
        val api = app.getSharedPreferences("api", Context.MODE_PRIVATE)
        val restart = shadowOf(app).nextStartedActivity

        assertEquals("${server.address()}/TimeSpaceAPI/api/v1/", api.getString("custom_api_url", null))
        assertEquals("${server.address()}/IdentityServerAPI/", api.getString("custom_identity_server_url", null))
        // The restart must open a new task and clear the old one, so nothing from before the
        // change stays on the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)
        assertEquals(LoginFallbackActivity::class.java, AppScreens.launch(SplashActivity::class.java, restart).javaClass)
    }
}
