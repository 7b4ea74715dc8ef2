/*
 * Exposes the logged-in user as LiveData. It is seeded from the given loginManager, then updated
 * through a LoginManager listener that is removed when the ViewModel is cleared.
 */
package si.welvevio.views.navigation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import si.welvevio.helpers.LoginManager
import si.welvevio.helpers.UserUpdateListener
import si.welvevio.models.api.User

class MainViewModel (loginManager: LoginManager = LoginManager) : ViewModel(), UserUpdateListener {
    private val _user = MutableLiveData(loginManager.currentUser)
    val user: LiveData<User?> get() = _user


    init {
        LoginManager.addListener(this)
    }

    override fun onUserUpdated(user: User) {
        // postValue lets the listener be called from any thread.
        _user.postValue(user)
    }

    override fun onCleared() {
        super.onCleared()
        LoginManager.removeListener(this)
    }
}
