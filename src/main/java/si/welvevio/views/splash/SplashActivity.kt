/*
 * Chooses where the app goes at launch. Each path ends by finishing the splash screen.
 */
package si.welvevio.views.splash

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity

import si.welvevio.views.apiUrlConfigurator.ApiUrlConfigActivity
import si.welvevio.views.loginFallback.LoginFallbackActivity
import si.welvevio.views.navigation.MainActivity

class SplashActivity : AppCompatActivity() {
    private val viewModel: SplashViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A stored user whose claims are still missing needs a reload before the main screen can
        // open.
        if (viewModel.isUserLoggedIn) {
            if(viewModel.hasUserPermissions) {
                navigateToMainView()
            } else {
                loadUserPermissionsAndNavigateToMainView()
            }
        } else if (viewModel.isApiConfigured) {
            // False means no activity could show the browser login, so the fallback login screen
            // opens instead. On success, the browser flow returns to a different activity, so the
            // splash finishes either way.
            val result = viewModel.startWebAuthentication(this)
            if (result == false) {
                startActivity(Intent(this, LoginFallbackActivity::class.java))
            }
            finish()
        } else {
            navigateToApiUrlConfigView()
        }
    }

    private fun navigateToMainView() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun navigateToApiUrlConfigView() {
        startActivity(Intent(this, ApiUrlConfigActivity::class.java))
        finish()
    }

    private fun loadUserPermissionsAndNavigateToMainView() {
        // Only true navigates. The value starts false and a failed reload posts false, so after a
        // failure the splash simply stays open.
        viewModel.userLoaded.observe(this) { isLoaded ->
            if(isLoaded) {
                navigateToMainView()
            }
        }

        viewModel.reloadUser()
    }
}
