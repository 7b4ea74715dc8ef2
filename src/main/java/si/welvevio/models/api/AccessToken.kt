/*
 * Holds a token response in OAuth 2.0 field names, builds the Authorization header value and reads
 * a tenant id from the JWT access token.
 */
package si.welvevio.models.api

import com.auth0.android.jwt.JWT
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AccessToken(
        @SerializedName("access_token") val accessToken: String,
        @SerializedName("token_type") val tokenType: String = "Bearer",
        @SerializedName("refresh_token") val refreshToken: String,
        @SerializedName("expires_in") val expiresIn: String
) : Serializable {
        /**
         * Declared outside the constructor, so equals, hashCode and toString ignore it.
         */
        @SerializedName("client_id")
        var clientId: String? = null

        /**
         * Token type "Bearer" with token "abc" gives "Bearer abc".
         */
        val headerValue: String
                get() = "$tokenType $accessToken"

        fun decodeTenantId(): String? {
                // Decodes without verifying the signature; a missing tenantId claim gives null.
                return JWT(accessToken).getClaim("tenantId").asString()
        }
}
