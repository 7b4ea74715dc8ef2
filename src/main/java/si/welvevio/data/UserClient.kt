/*
 * Signs a user in against the identity server with a password grant, stores the returned token,
 * then fetches and stores the user. getUser can also be called on its own to refresh the saved
 * user.
 */
package si.welvevio.data

import si.welvevio.helpers.Constants.Network.ACTIVE_ENVIRONMENT
import si.welvevio.helpers.Constants.Network.CLIENT_ID_API
import si.welvevio.helpers.LoginManager
import si.welvevio.models.api.User
import si.welvevio.network.RestClient
import si.welvevio.network.responseCallAdapter.NetworkResponse

class UserClient {

    suspend fun getUser(): NetworkResponse<User> {
        val response = RestClient.api.getUser()
        if(response is NetworkResponse.Success) LoginManager.saveUser(response.data)
        return response
    }

    suspend fun loginUser(username: String, password: String): NetworkResponse<User> {
        val loginModel = mapOf(
                "grant_type" to "password",
                "username" to username,
                "password" to password,
                "client_id" to CLIENT_ID_API,
                "scope" to "api offline_access",
                "client_secret" to "secret"
        )
        // The !! throws if the active environment has no identity server URL. This call goes
        // through cleanClient rather than the shared api.
        val httpResponse = RestClient.cleanClient(ACTIVE_ENVIRONMENT.getIdentityServerUrl()!!).loginUser(fieldMap = loginModel)
        return when (httpResponse) {
            is NetworkResponse.Failure -> {
                NetworkResponse.Failure(httpResponse.data)
                }
            is NetworkResponse.Success -> {
                val token = httpResponse.data
                token.clientId = CLIENT_ID_API //ime clienta
                LoginManager.saveToken(token)
                // The login result is getUser's response, so a token can already be stored when
                // Failure comes back from a failed user fetch.
                getUser()
            }
        }
    }
}
