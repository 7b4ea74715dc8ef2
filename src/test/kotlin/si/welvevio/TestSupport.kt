/*
 * Sets up the shared test state. startServer must run before signIn, because the login call goes
 * through the clients that startServer rebuilds. idleUntil is how the tests wait for network
 * results to reach the main thread.
 */
package si.welvevio

import android.content.Context
import android.os.Looper
import java.net.URI
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import si.welvevio.data.UserClient
import si.welvevio.helpers.LoginManager
import si.welvevio.models.api.User
import si.welvevio.network.ApiEnvironment
import si.welvevio.network.RestClient
import si.welvevio.network.responseCallAdapter.NetworkResponse
import stub.StubServer

/**
 * Shared by the tests: the stub server on fresh data with the app pointed at it, and a signed-in
 * user. Start the server before anything in the test JVM uses HTTPS, so that its trust store is
 * the one in use.
 */
object TestSupport {
    // App singletons outlive each test's Application (ApiEnvironment keeps the first one's "api"
    // preferences, RestClient and the repositories keep their clients), so every server in the test
    // JVM listens on the port the first one got and the stored URLs stay the same.
    private var port = 0

    /** Starts the stub server on fresh data and stores its two base URLs as ApiUrlConfigActivity does. */
    fun startServer(): StubServer {
        // On the first call port is 0, so the server picks a free port; every later call reuses
        // that port.
        val server = StubServer.start(port)
        port = URI(server.address()).port
        // commit writes synchronously, so both URLs are stored before createOrUpdateServices reads
        // them.
        App.appContext.getSharedPreferences("api", Context.MODE_PRIVATE).edit()
            .putString(ApiEnvironment.SP_API_URL, "${server.address()}/TimeSpaceAPI/api/v1/")
            .putString(ApiEnvironment.SP_IDENTITY_URL, "${server.address()}/IdentityServerAPI/")
            .commit()
        // Rebuilds RestClient's services so they use the URLs just stored.
        RestClient.createOrUpdateServices()
        return server
    }

    /** Signs in as the password form does: the token from UserClient.loginUser, then the user saved. */
    fun signIn(username: String = "ana", password: String = "ana123"): User = runBlocking {
        // The cast throws when the login is refused, so a wrong password ends the test at this
        // line.
        val user = (UserClient().loginUser(username, password) as NetworkResponse.Success).data
        LoginManager.saveUser(user)
        user
    }

    /** Runs the main looper until the condition holds or the time is up. */
    fun idleUntil(millis: Long = 15000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        // Polls about every 10 ms of wall time, because the condition can wait on work on other
        // threads that idling the looper alone does not advance; with the default 15000 ms that is
        // at most about 1500 rounds.
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // A last idle runs callbacks posted just as the condition turned true or the time ran out,
        // and the result is the condition's final value.
        shadowOf(Looper.getMainLooper()).idle()
        return condition()
    }
}
