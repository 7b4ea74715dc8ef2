/*
 * Writes debug log lines only: one at start with the package name, one naming the signed-in user
 * and the tenant read from the access token, and one per boolean event. The calls are independent
 * of each other, and the identity call returns silently while no user is signed in.
 */
package si.welvevio.helpers

import android.content.Context
import android.util.Log

/**
 * Usage tracking. No analytics service is linked in, so the identity and the events go to the log
 * only.
 */
object Tracking {
    private const val TAG = "Tracking"

    fun initialize(context: Context) {
        Log.d(TAG, "Tracking started for ${context.packageName}")
    }

    /**
     * The identity is the signed-in user's id and the group is the tenant of the access token.
     */
    fun updateUserIdentityAndGroup(context: Context) {
        val userId = LoginManager.currentUser?.id ?: return
        Log.d(TAG, "User $userId, group ${LoginManager.getAccessToken()?.decodeTenantId()}")
    }

    fun trackUserEvent(name: String, value: Boolean) {
        Log.d(TAG, "$name: $value")
    }
}
