/*
 * Opens the API-change screen directly, with a signed-in user, and checks what each choice writes
 * to the "api" preferences. Both paths must also sign the user out and finish the screen. Because
 * those preferences outlive a single test, tearDown puts the stub's URLs back before stopping the
 * server.
 */
package si.welvevio.views.changeApi

import android.content.Context
import android.view.View
import android.widget.EditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import si.welvevio.AppScreens
import si.welvevio.R
import si.welvevio.TestSupport
import si.welvevio.helpers.LoginManager

/**
 * ChangeApiActivity (AllHours flavour) as the profile title's taps start it. The URLs typed here are
 * only stored; nothing calls them.
 */
@RunWith(RobolectricTestRunner::class)
class ChangeApiActivityTest {
    /**
     * The server is started when the test instance is built, so the URLs written back in tearDown
     * point at this test's stub.
     */
    private val server = TestSupport.startServer()
    private val api = RuntimeEnvironment.getApplication().getSharedPreferences("api", Context.MODE_PRIVATE)

    @Before
    fun signIn() {
        TestSupport.signIn()
    }

    /** ApiEnvironment keeps the first test's "api" preferences for the JVM: the stub's URLs go back for the tests after. */
    @After
    fun stop() {
        api.edit().putString("custom_api_url", "${server.address()}/TimeSpaceAPI/api/v1/")
            .putString("custom_identity_server_url", "${server.address()}/IdentityServerAPI/").commit()
        server.stop()
    }

    @Test
    fun choosingAnEnvironmentStoresItAndSignsOut() {
        val activity = Robolectric.buildActivity(ChangeApiActivity::class.java).setup().get()
        // The current base URL shown must be the stub's, read from the preferences the sign-in
        // used.
        assertTrue(AppScreens.texts(activity).contains("Current API base URL:\n${server.address()}/TimeSpaceAPI/api/v1/"))

        // Choosing a named environment stores only its name under "activeEnvironment".
        activity.findViewById<View>(R.id.setReleaseButton).performClick()

        assertEquals("Release", api.getString("activeEnvironment", null))
        assertNull(LoginManager.getCurrentUser())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun customStoresTheThreeUrlsFromTheDialog() {
        val activity = Robolectric.buildActivity(ChangeApiActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.setCustomButton).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog opens prefilled with the current identity URL.
        assertEquals("${server.address()}/IdentityServerAPI/", dialog.findViewById<EditText>(R.id.identityEditText).text.toString())

        dialog.findViewById<EditText>(R.id.apiEditText).setText("https://time.example.test/api/")
        dialog.findViewById<EditText>(R.id.identityEditText).setText("https://id.example.test/")
        dialog.findViewById<EditText>(R.id.forgotPassEditText).setText("https://id.example.test/forgot")
        // Saving stores all three fields together with "Custom" as the active environment.
        dialog.findViewById<View>(R.id.saveButton).performClick()

        // The expected values line up one to one with the keys read below, in the same order.
        assertEquals(listOf("Custom", "https://time.example.test/api/", "https://id.example.test/", "https://id.example.test/forgot"),
            listOf("activeEnvironment", "custom_api_url", "custom_identity_server_url", "custom_forgot_pass_url").map { api.getString(it, null) })
        assertNull(LoginManager.getCurrentUser())
        assertTrue(activity.isFinishing)
    }
}
