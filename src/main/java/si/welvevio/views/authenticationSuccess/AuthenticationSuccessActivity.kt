/*
 * Shows the screen that follows an external sign-in and passes the incoming intent to the view
 * model. It then reacts to the two outcomes the view model can post: a ready user opens the main
 * screen, and an error shows a dialog that returns to the splash screen when it closes. Both
 * navigations finish this screen.
 */
package si.welvevio.views.authenticationSuccess

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import si.welvevio.R
import si.welvevio.helpers.Dialogs
import si.welvevio.models.local.Error
import si.welvevio.views.navigation.MainActivity
import si.welvevio.views.splash.SplashActivity

class AuthenticationSuccessActivity : AppCompatActivity() {

    private val viewModel : AuthenticationSuccessViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication_success)

        initData()
        viewModel.handleAuthenticationResult(this, intent)
    }

    private fun initData() {
        viewModel.appUserReady.observe(this) { navigateToMainView() }
        viewModel.error.observe(this) { e -> showErrorState(e) }
    }

    private fun navigateToMainView() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun navigateToAppEntryPoint() {
        startActivity(Intent(this, SplashActivity::class.java))
        finish()
    }

    /**
     * Every failure returns to the splash screen once the dialog callback runs, whether the token
     * exchange failed or the user load failed.
     */
    private fun showErrorState(error: Error) {
        Dialogs.showErrorDialog(this, error.prettyErrorMessage()) {
            navigateToAppEntryPoint()
        }
    }
}
