/*
 * Refreshes the access token when OkHttp reports a 401, then retries the request with the new
 * token. The token read before taking the lock is compared with the one read inside it. When
 * several requests fail at once, only the first refreshes and the rest reuse its result. Returning
 * null lets the 401 reach the caller.
 */
package si.welvevio.network

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import si.welvevio.helpers.Constants
import si.welvevio.helpers.LoginManager
import si.welvevio.models.api.AccessToken

class RequestAuthenticator: Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        // Refresh your access_token using a synchronous api request
        val oldAccessToken: AccessToken = LoginManager.getAccessToken() ?: return null

        // Locks on this instance, so refreshes are serialized only among requests that share one
        // authenticator.
        synchronized(this) {
            val currentAccessToken = LoginManager.getAccessToken()

            if (response.request.header("Authorization") == null) {
                return null
            }

            // Another thread saved a different token while this one waited, so this request
            // retries with that token instead of refreshing again.
            if (currentAccessToken != null && currentAccessToken != oldAccessToken) {
                return response.request.newBuilder()
                        .header("Authorization", currentAccessToken.headerValue)
                        .build()
            }

            val map = mapOf(
                    Pair("grant_type", "refresh_token"),
                    Pair("client_id", oldAccessToken.clientId ?: "YOUR_CLIENT_ID"),
                    Pair("client_secret", "YOUR_CLIENT_SECRET"),
                    Pair("refresh_token", oldAccessToken.refreshToken))
            // execute() blocks the current OkHttp thread. body() is null for a non-2xx reply, and
            // that leads to returning null below.
            val newAccessToken: AccessToken? = RestClient
                    .cleanClient(Constants.Network.ACTIVE_ENVIRONMENT.getIdentityServerUrl()!!)
                    .refreshAccessToken(oldAccessToken.headerValue, map)
                    .execute()
                    .body()

            if (newAccessToken == null) {
                return null
            }

            // carry the client id over to the new token
            newAccessToken.clientId = oldAccessToken.clientId ?: "YOUR_CLIENT_ID"
            // The token is saved before the retry so that later requests and waiting threads pick
            // it up.
            LoginManager.saveToken(newAccessToken)

            return response.request.newBuilder()
                    .header("Authorization", newAccessToken.headerValue)
                    .build()
        }
    }
}
