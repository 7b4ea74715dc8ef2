/*
 * Serves the user profile screen: the user read from the login manager when the model is created,
 * plus one-shot events for logout and for opening a hidden menu. The view collects user and
 * observes both events, which only logOut and secretClick fire.
 */
package si.welvevio.views.userProfile

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import si.welvevio.helpers.BuildFlavor
import si.welvevio.helpers.LoginManager
import si.welvevio.helpers.SingleLiveEvent
import si.welvevio.models.api.User

class UserProfileViewModel(private val loginManager: LoginManager = LoginManager) : ViewModel() {

    private val _user = MutableStateFlow(loginManager.currentUser)
    val user: StateFlow<User?> = _user

    private val _didLogOut = SingleLiveEvent<Boolean>()
    val didLogOut: LiveData<Boolean> get() = _didLogOut

    private val _openSecretMenu = SingleLiveEvent<Boolean>()
    val openSecretMenu: LiveData<Boolean> get() = _openSecretMenu

    fun logOut() {
        // Sign out first, so observers of the event find the user already logged out.
        loginManager.logOut()
        _didLogOut.postValue(true)
    }

    private var secretClicks: Int = 0

    // On the all-hours flavor, every tenth click opens the hidden menu.
    fun secretClick() {
        if (BuildFlavor.isAllHours()) {
            secretClicks++
            if (secretClicks == 10) {
                _openSecretMenu.postValue(true)
                // Resetting lets each further run of ten clicks fire again.
                secretClicks = 0
            }
        }
    }

}
