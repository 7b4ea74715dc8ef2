/*
 * Prints what the app shows when it starts. It starts the stub server on a free port, follows
 * SplashActivity through every activity it launches, and then lists the final screen's class and
 * its texts. The finally block stops the server even when launch throws.
 */
package si.welvevio

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import si.welvevio.views.splash.SplashActivity
import stub.StubServer

/**
 * The app's start (README, "Start the app"): starts the stub server, launches SplashActivity in App
 * under Robolectric and prints which screen is shown and the texts on it.
 * Run with `mvn -q test -Dtest=StartApp`; normal test runs leave it out, as its name isn't a test's.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val server = StubServer.start(0)
        try {
            println("Stub server (a stand-in for the API and identity server): ${server.address()}")
            val screen = AppScreens.launch(SplashActivity::class.java)
            println("Screen shown: ${screen.javaClass.simpleName} (${screen.javaClass.name})")
            println("Texts on it:")
            AppScreens.texts(screen).forEach { println("  $it") }
        } finally {
            server.stop()
        }
    }
}
