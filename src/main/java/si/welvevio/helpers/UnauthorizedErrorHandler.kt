/*
 * Signs out before relaunching, so the restarted launcher activity finds no user.
 */
package si.welvevio.helpers

import android.content.Intent
import si.welvevio.App

/**
 * The server refused the session (HTTP 401, or no signed-in user): sign out and start again at the
 * launcher activity, SplashActivity, on a new task that replaces the old one. Any thread may call
 * this; a repeated call signs out again and restarts the splash again.
 */
fun handleUnauthorizedError() {
    LoginManager.logOut()
    val context = App.appContext
    // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. If the package has
    // no launch intent, nothing starts and only the sign-out happens.
    context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
        context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }
}
