/*
 * Groups fixed values for sign-in, API clients and preference file names, plus the API environment
 * chosen at runtime.
 */
package si.welvevio.helpers

import android.content.Context
import si.welvevio.App
import si.welvevio.network.ApiEnvironment

object Constants {

    object Auth {
        const val SCOPE = "openid profile api offline_access"
        const val CLIENT_ID = "pkce_mobile_client"
        const val PROMPT = "login"
    }

    object Network {
        const val CLIENT_SECRET = "<CLIENT_SECRET>"
        const val CLIENT_ID_OAUTH = "pkce_mobile_client"
        /**
         * Computed once, when Network is first used, from the build flavor.
         */
        val CLIENT_ID_API = if (BuildFlavor.isTimeAndSpace()) "ro_client" else "ro.client"

        /**
         * Read from the network settings preferences on every access. A missing value gives
         * Production, and a stored name that is not an ApiEnvironment constant makes valueOf
         * throw, which also falls back to Production.
         */
        val ACTIVE_ENVIRONMENT: ApiEnvironment
            get() = (App.appContext.getSharedPreferences(
                SharedPreferences.NETWORK_SETTINGS,
                Context.MODE_PRIVATE
            )
                .getString("activeEnvironment", null) ?: ApiEnvironment.Production.name).let {
                    try {
                        ApiEnvironment.valueOf(it)
                    } catch (e: Exception) {
                        ApiEnvironment.Production
                    }
                }
    }

    object SharedPreferences {
        const val NETWORK_SETTINGS = "api"
        const val NETWORK_CACHE = "networkPreferences"
        const val DEVICE = "device"
        const val USER = "login"
    }
}
