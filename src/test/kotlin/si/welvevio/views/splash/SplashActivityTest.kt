/*
 * Checks that a first launch with no sign-in lands on the server address screen.
 */
package si.welvevio.views.splash

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import si.welvevio.AppScreens
import si.welvevio.views.apiUrlConfigurator.ApiUrlConfigActivity

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun freshInstallShowsTheServerAddressScreen() {
        // No sign-in or server runs here, so the app starts as on a fresh install.
        val screen = AppScreens.launch(SplashActivity::class.java)

        assertEquals(ApiUrlConfigActivity::class.java, screen.javaClass)
        assertTrue(AppScreens.texts(screen).contains("Server address"))
    }
}
