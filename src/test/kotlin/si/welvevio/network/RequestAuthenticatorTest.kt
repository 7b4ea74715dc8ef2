/*
 * Checks what happens when the stub server expires access tokens. The app must either refresh the
 * token and retry the call, or, when the refresh is refused, sign out and start again at
 * SplashActivity. setUp starts the server and signs in as ana, so every test begins with a valid
 * token pair.
 */
package si.welvevio.network

import android.content.Intent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import si.welvevio.AppScreens
import si.welvevio.TestSupport
import si.welvevio.helpers.LoginManager
import si.welvevio.views.navigation.MainActivity
import si.welvevio.views.splash.SplashActivity
import stub.StubServer

@RunWith(RobolectricTestRunner::class)
class RequestAuthenticatorTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = TestSupport.startServer()
        TestSupport.signIn()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun anExpiredTokenIsRefreshedAndTheCallRetried() {
        val oldToken = LoginManager.getAccessToken()!!
        server.expireAccessTokens()

        val screen = AppScreens.launch(SplashActivity::class.java)

        // The greeting ending in ", Ana" shows only after the user's data loaded, which means the
        // retried call succeeded; the null that follows shows nothing sent the app back to the
        // splash.
        assertTrue(TestSupport.idleUntil(15000) { AppScreens.texts(screen).any { it.endsWith(", Ana") } })
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        val newToken = LoginManager.getAccessToken()!!
        assertNotEquals(oldToken, newToken)
        // The refreshed token keeps the old token's client id.
        assertEquals(oldToken.clientId, newToken.clientId)
    }

    @Test
    fun aRefusedRefreshSignsOutAndStartsAgainAtTheSplash() {
        // The refresh token "unknown" makes the server refuse the refresh; clientId is assigned in
        // apply because it is set outside copy.
        LoginManager.saveToken(LoginManager.getAccessToken()!!.copy(refreshToken = "unknown").apply { clientId = "ro_client" })
        server.expireAccessTokens()

        // MainActivity is built directly, so its first call meets the expired token.
        Robolectric.buildActivity(MainActivity::class.java).setup()

        assertTrue(TestSupport.idleUntil(15000) { LoginManager.currentUser == null })
        assertNull(LoginManager.getAccessToken())
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("si.welvevio.views.splash.SplashActivity", started.component?.className)
        // Only the two task flags are masked out for the comparison, so other flags on the intent
        // cannot fail the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, started.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }
}
