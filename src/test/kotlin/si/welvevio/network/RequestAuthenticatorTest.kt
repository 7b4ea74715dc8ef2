package si.welvevio.network

import android.content.Intent
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import si.welvevio.TestSupport
import si.welvevio.data.UserClient
import si.welvevio.helpers.LoginManager
import si.welvevio.network.responseCallAdapter.NetworkResponse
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

        val response = runBlocking { UserClient().getUser() }

        assertEquals("u-ana", (response as NetworkResponse.Success).data.id)
        val newToken = LoginManager.getAccessToken()!!
        assertNotEquals(oldToken, newToken)
        assertEquals(oldToken.clientId, newToken.clientId)
    }

    @Test
    fun aRefusedRefreshSignsOutAndStartsAgainAtTheSplash() {
        LoginManager.saveToken(LoginManager.getAccessToken()!!.copy(refreshToken = "unknown").apply { clientId = "ro_client" })
        server.expireAccessTokens()

        val response = runBlocking { UserClient().getUser() }

        assertTrue(response is NetworkResponse.Failure)
        assertNull(LoginManager.currentUser)
        assertNull(LoginManager.getAccessToken())
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("si.welvevio.views.splash.SplashActivity", started.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, started.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }
}
