/*
 * Completes an OAuth sign-in. It reads the authorization response or exception from the redirect
 * intent, exchanges the code for tokens through AppAuth, saves the tokens, then fetches and saves
 * the user. Results reach the screen through a one-shot ready event or a lasting error value, and
 * a flag lets the chain start at most once per view model.
 */
package si.welvevio.views.authenticationSuccess

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.launch
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.TokenResponse
import si.welvevio.App
import si.welvevio.R
import si.welvevio.data.UserClient
import si.welvevio.helpers.LoginManager
import si.welvevio.helpers.SingleLiveEvent
import si.welvevio.helpers.Tracking
import si.welvevio.models.api.AccessToken
import si.welvevio.models.local.Error
import si.welvevio.network.responseCallAdapter.NetworkResponse

class AuthenticationSuccessViewModel(
    private val loginManager: LoginManager = LoginManager,
    private val userClient: UserClient = UserClient()
) : ViewModel() {

    private val _appUserReady = SingleLiveEvent<Boolean>()
    // A plain LiveData, so a screen recreated while the error dialog shows gets the dialog again.
    private val _error = MutableLiveData<Error>()
    /**
     * This is set before any work starts and lasts as long as the view model, so it survives
     * configuration changes.
     */
    private var resultHandled = false

    val appUserReady : LiveData<Boolean>
        get() = _appUserReady

    val error : LiveData<Error>
        get() = _error

    fun handleAuthenticationResult(context: Context, intent: Intent) {
        // A recreated screen calls this again; its single-use code is exchanged only once.
        if (resultHandled) return
        resultHandled = true
        val response = AuthorizationResponse.fromIntent(intent)
        val e = AuthorizationException.fromIntent(intent)

        when {
            // When the intent has neither a response nor an exception, postError receives null and
            // shows the general error text.
            response != null -> performTokenRequest(context, response)
            else -> postError(e)
        }
    }

    private fun performTokenRequest(context: Context, authResponse: AuthorizationResponse) {
        val tokenRequest = authResponse.createTokenExchangeRequest()
        val authService = AuthorizationService(context)

        authService.performTokenRequest(tokenRequest) { response, e ->
            authService.dispose()
            when {
                response != null -> {
                    saveToken(response)
                    loadUserData()
                }
                else -> {
                    postError(e)
                }
            }
        }
    }

    /**
     * Posts an error message.
     *
     * @param exception An exception from the authorization intent or AuthorizationService
     */
    private fun postError(exception: AuthorizationException? = null) {

        if (exception !== null) {
            FirebaseCrashlytics.getInstance().recordException(exception)
        }

        // The exception's localized message is used when there is one. With no exception or no
        // message, the general error string is used instead, and errorType is null when there is
        // no exception.
        var message = exception?.localizedMessage

        if (message === null) {
            message = App.appContext.getString(R.string.general_error) // Fallback
        }

        val error = Error(message, errorType = exception?.type)
        _error.value = error
    }

    private fun saveToken(tokenResponse: TokenResponse) {
        // Copies four token fields into the app's model and stores the expiry Long as its decimal
        // string.
        val token = AccessToken(
            tokenResponse.accessToken!!,
            tokenResponse.tokenType!!,
            tokenResponse.refreshToken!!,
            tokenResponse.accessTokenExpirationTime!!.toString(),
        )

        loginManager.saveToken(token)
    }

    private fun loadUserData() {
        viewModelScope.launch {
            val result = userClient.getUser()
            // Only Success fires the ready event, and only after the user is saved and tracking is
            // updated. A Failure already holds an Error and is posted as it is, and any other
            // result posts nothing.
            if (result is NetworkResponse.Success) {
                loginManager.saveUser(result.data)
                Tracking.updateUserIdentityAndGroup(App.appContext)
                _appUserReady.value = true
            } else if (result is NetworkResponse.Failure) {
                _error.value = result.data
            }
        }
    }
}
