/*
 * Supplies the splash screen's routing checks and the two actions it can start. The checks read
 * the login manager's current user and the active environment on every access, so they reflect
 * state at the moment they are asked. Web login builds an OpenID authorization-code request and
 * opens it in a Custom Tab. It reports false only when no activity can handle the request. User
 * reload runs in the view model's scope and reports its outcome through userLoaded.
 */
package si.welvevio.views.splash

import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import java.util.Locale

import kotlinx.coroutines.launch

import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues

import si.welvevio.App
import si.welvevio.R
import si.welvevio.data.UserClient
import si.welvevio.helpers.Constants
import si.welvevio.helpers.LoginManager
import si.welvevio.network.responseCallAdapter.NetworkResponse
import si.welvevio.views.apiUrlConfigurator.ApiUrlConfigActivity
import si.welvevio.views.authenticationSuccess.AuthenticationSuccessActivity

class SplashViewModel(
    private val loginManager: LoginManager = LoginManager,
    private val userClient: UserClient = UserClient()
) : ViewModel() {
    /**
     * Starts false, so an observer has nothing to act on until a reload succeeds.
     */
    private val _userLoaded = MutableLiveData(false)

    val isUserLoggedIn: Boolean
        get() = loginManager.getCurrentUser() != null

    val hasUserPermissions: Boolean
        get() = loginManager.getCurrentUser()?.claims != null

    val isApiConfigured: Boolean
        get() = Constants.Network.ACTIVE_ENVIRONMENT.areUrlsConfigured

    val userLoaded: LiveData<Boolean>
        get() = _userLoaded

    /**
     * The AuthorizationService is created per call and disposed in finally, whether or not the
     * request could be launched.
     */
    fun startWebAuthentication(context: Context): Boolean {
        val authService = AuthorizationService(context)
        val config = AuthorizationServiceConfiguration(
            Uri.parse(Constants.Network.ACTIVE_ENVIRONMENT.getAuthorizationEndpoint()),
            Uri.parse(Constants.Network.ACTIVE_ENVIRONMENT.getTokenEndpoint())
        )
        // Asks for an authorization code sent to the redirect URI from resources. The login prompt
        // makes the server show its login page even if a session exists. The UI locale follows the
        // device language, for example "sl".
        val authRequest = AuthorizationRequest.Builder(
            config,
            "pkce_mobile_client",
            ResponseTypeValues.CODE,
            Uri.parse(App.appContext.getString(R.string.auth_redirect_uri))
        )
            .setScope("openid profile api offline_access")
            .setPrompt("login")
            .setUiLocales(Locale.getDefault().language)
            .setAdditionalParameters(
                mapOf(
                    Pair("AppId", "YOUR_APP_ID")
                )
            )
            .build()

        // Tints the tab with the toolbar colour. It also adds a menu entry that opens API URL
        // setup, so a user on the login page can switch environments.
        val tab = CustomTabsIntent.Builder()
            .setDefaultColorSchemeParams(
                CustomTabColorSchemeParams.Builder()
                    .setNavigationBarColor(ContextCompat.getColor(context, R.color.toolbar))
                    .setToolbarColor(ContextCompat.getColor(context, R.color.toolbar))
                    .build()
            )
            .addMenuItem(
                context.getString(R.string.login_change_api),
                PendingIntent.getActivity(
                    context,
                    0,
                    Intent(context, ApiUrlConfigActivity::class.java),
                    PendingIntent.FLAG_IMMUTABLE
                )
            )
            .build()

        // From Android 12 (S), a PendingIntent must state its mutability. There the completion
        // intent is made mutable so the authorization result can be added to it when it is
        // delivered.
        val mutability = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
        return try {
            authService.performAuthorizationRequest(
                authRequest,
                PendingIntent.getActivity(
                    context,
                    0,
                    Intent(context, AuthenticationSuccessActivity::class.java),
                    mutability
                ),
                tab
            )

            true
        } catch (e: ActivityNotFoundException) {
            // No browser or other activity could handle the request; the caller falls back to its
            // own login screen.
            false
        } finally {
            // The request is handed off; the service, bound to this context, is no longer needed.
            authService.dispose()
        }
    }

    fun reloadUser() {
        viewModelScope.launch {
            // Only the kind of response matters here: success posts true, which the splash screen
            // waits for, and failure posts false.
            when (userClient.getUser()) {
                is NetworkResponse.Success -> {
                    _userLoaded.postValue(true)
                }
                is NetworkResponse.Failure -> {
                    _userLoaded.postValue(false)
                }
            }
        }
    }
}
