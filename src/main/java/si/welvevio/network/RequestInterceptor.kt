/*
 * Adds three headers to each outgoing request: the stored access token when there is one, the
 * device language and the device time-zone ID.
 */
package si.welvevio.network

import okhttp3.Interceptor
import okhttp3.Response
import si.welvevio.helpers.LoginManager
import java.util.Locale
import java.util.TimeZone

class RequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request().newBuilder()
        val accessToken = LoginManager.getAccessToken()
        if (accessToken != null) {
            // addHeader appends rather than replaces, so an Authorization header already on the
            // request would be kept alongside this one.
            request.addHeader("Authorization", accessToken.headerValue)
        }

        // add locale information
        val locale = Locale.getDefault().language
        // Sends the language code only, for example "en" for an en_US default locale.
        request.addHeader("Accept-Language", locale)
        // add timezone information
        val timeZone = TimeZone.getDefault().id
        // Sends a zone ID such as "Europe/Ljubljana", not an offset.
        request.addHeader("x-timezone", timeZone)

        return chain.proceed(request.build())
    }
}
