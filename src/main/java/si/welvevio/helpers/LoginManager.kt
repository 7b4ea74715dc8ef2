/*
 * Saves and reads the session's access token and user as JSON through the shared gson. Saving a
 * user also tells each registered listener. Nothing is cached in memory: every getter reparses
 * what the preferences hold.
 */
package si.welvevio.helpers

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList
import si.welvevio.App
import si.welvevio.models.api.AccessToken
import si.welvevio.models.api.User

/**
 * The signed-in session: the token and the user, kept as JSON in the "login" preferences. Reads go
 * to the preferences every time, so any thread sees the value saved last.
 */
object LoginManager {
    private const val KEY_ACCESS_TOKEN = "accessToken"
    private const val KEY_USER = "user"

    /**
     * A CopyOnWriteArrayList iterates over a snapshot. A listener can add or remove listeners
     * while being told, without disturbing the loop in saveUser.
     */
    private val listeners = CopyOnWriteArrayList<UserUpdateListener>()

    /**
     * This is looked up on each access instead of being held. Android returns the same
     * SharedPreferences instance for the same name, so each lookup gives the same instance.
     */
    private val preferences
        get() = App.appContext.getSharedPreferences(Constants.SharedPreferences.USER, Context.MODE_PRIVATE)

    /**
     * The JvmName stops this getter from clashing on the JVM with getCurrentUser below. A missing
     * key yields a null string, and fromJson returns null for it.
     */
    val currentUser: User?
        @JvmName("currentUser") get() = gson.fromJson(preferences.getString(KEY_USER, null), User::class.java)

    fun getCurrentUser(): User? = currentUser

    /**
     * Each call parses a new object. Changing the object alters nothing stored until saveToken is
     * called.
     */
    fun getAccessToken(): AccessToken? =
        gson.fromJson(preferences.getString(KEY_ACCESS_TOKEN, null), AccessToken::class.java)

    fun saveToken(token: AccessToken) {
        preferences.edit().putString(KEY_ACCESS_TOKEN, gson.toJson(token)).apply()
    }

    /**
     * Listeners are told on the calling thread, after the user is saved.
     */
    fun saveUser(user: User) {
        preferences.edit().putString(KEY_USER, gson.toJson(user)).apply()
        // apply updates the in-memory preferences before returning, so a listener that reads
        // currentUser already gets this user.
        listeners.forEach { it.onUserUpdated(user) }
    }

    fun logOut() {
        // Both keys are removed in one edit, so readers see both gone together. Listeners are not
        // told.
        preferences.edit().remove(KEY_ACCESS_TOKEN).remove(KEY_USER).apply()
    }

    /**
     * Adding the same listener twice makes it notified twice. removeListener drops one occurrence
     * per call.
     */
    fun addListener(listener: UserUpdateListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: UserUpdateListener) {
        listeners.remove(listener)
    }
}
