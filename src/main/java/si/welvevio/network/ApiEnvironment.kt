/*
 * Reads the backend and identity-server base URLs from the "api" SharedPreferences, and builds the
 * authorize and token endpoints by appending fixed paths to the identity URL. All four constants
 * read the same keys.
 */
package si.welvevio.network

import android.content.Context.MODE_PRIVATE
import si.welvevio.App

enum class ApiEnvironment {
    Production, Release, Development, Custom;

    /**
     * The preferences are opened lazily on first use, so App.appContext must be set before any
     * getter runs.
     */
    private val sp by lazy { App.appContext.getSharedPreferences("api", MODE_PRIVATE) }

    fun getApiUrl() = sp.getString(SP_API_URL, null)

    fun getIdentityServerUrl() = sp.getString(SP_IDENTITY_URL, null)

    fun getAuthorizationEndpoint() = sp.getString(SP_IDENTITY_URL, null) + "connect/authorize"

    fun getTokenEndpoint() = sp.getString(SP_IDENTITY_URL, null) + "connect/token"

    /**
     * Check this before relying on getIdentityServerUrl, which RequestAuthenticator assumes is
     * non-null.
     */
    val areUrlsConfigured: Boolean
        get() = getApiUrl() != null && getIdentityServerUrl() != null

    companion object {
        const val SP_API_URL = "custom_api_url"
        const val SP_IDENTITY_URL = "custom_identity_server_url"
        const val SP_FORGOT_PASS_URL = "custom_forgot_pass_url"
    }
}
