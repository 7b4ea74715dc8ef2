package si.welvevio.views.loginFallback

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import si.welvevio.data.UserClient
import si.welvevio.helpers.LoginManager
import si.welvevio.helpers.SingleLiveEvent
import si.welvevio.models.local.Error
import si.welvevio.network.responseCallAdapter.NetworkResponse

/**
 * Runs the login request and reports progress, success and error to the view.
 */
class LoginFallbackViewModel : ViewModel() {
    // region variables
    // Inside the view model, make it mutable so only the view model can change it
    private val _loginInProgress = MutableStateFlow(false)

    // Outside the view model, it is immutable, out so it can only observed
    val loginInProgress: StateFlow<Boolean>
        get() = _loginInProgress.asStateFlow()

    // Inside the view model, make it mutable so only the view model can change it,
    // but serve it to outside as immutable, so it can't be changed
    private val _loginSuccessful = SingleLiveEvent<Boolean>()

    // Inside the view model, make it mutable so only the view model can change it,
    // but serve it to outside as immutable, so it can't be changed
    private val _error = SingleLiveEvent<Error>()

    // Since LiveData is not mutable, we don't have to worry about the outsider changing it
    val loginSuccessful: LiveData<Boolean> = _loginSuccessful
    val error: LiveData<Error> = _error

    private val client = UserClient()
    // endregion

    // region login
    /**
     * Try to log in to the Welvevio backend
     *
     * @param username Welvevio username of the user
     * @param password Welvevio password of the user
     */
    fun login(
        username: String,
        password: String,
    ) {
        // Set before launching so the UI shows progress at once, before the coroutine starts.
        _loginInProgress.value = true
        // Tied to the view model, so the request is cancelled and nothing is posted once the view
        // model is cleared.
        viewModelScope.launch {
            val response = client.loginUser(username, password)
            // Each branch must reset the progress flag itself, or it stays true. Calling login
            // twice runs two requests, and the first one to finish clears the flag.
            when (response) {
                is NetworkResponse.Success -> {
                    _loginInProgress.value = false
                    // The user is saved before success is posted, so observers reacting to success
                    // can already find it.
                    LoginManager.saveUser(response.data)
                    _loginSuccessful.postValue(true)
                }
                is NetworkResponse.Failure -> {
                    _loginInProgress.value = false
                    _error.postValue(response.data)
                }
            }
        }
    }
    // endregion
}
