/*
 * Turns Retrofit responses and thrown exceptions into the app's NetworkResponse and Error types.
 * asNetworkResponse picks a branch by outcome: success with a body, success without one, 401, 500,
 * or any other status. parseError reads the generic error body, and prepareFailureError covers
 * calls that threw instead of returning a response.
 */
package si.welvevio.network

import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Response
import si.welvevio.App
import si.welvevio.R
import si.welvevio.helpers.gson
import si.welvevio.helpers.handleUnauthorizedError
import si.welvevio.models.local.Error
import si.welvevio.network.responseCallAdapter.NetworkResponse
import java.io.IOException
import java.lang.reflect.Type
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object ResponseParser {

    internal fun <T> Response<T>.asNetworkResponse(successType: Type): NetworkResponse<T> {
        return if (isSuccessful) {
            val response = body()
            if (response != null) {
                NetworkResponse.Success(response)
            } else {
                // no content or call with Unit body
                if (successType == Unit::class.java) {
                    @Suppress("UNCHECKED_CAST")
                    return NetworkResponse.Success(Unit) as NetworkResponse<T>
                }
                NetworkResponse.Failure(Error("Empty response body"))
            }
        } else if (this.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            handleUnauthorizedError()
            NetworkResponse.Failure(parseError(this))
        } else if (this.code() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            try {
                // string() consumes the error body. A missing body makes gson return null, so !!
                // throws and the catch below returns a blank Error. When both keys are present,
                // ExceptionMessage is used rather than error.
                val error = gson.fromJson(this.errorBody()?.string(), JsonObject::class.java)
                if (error!!.has("ExceptionMessage")) {
                    NetworkResponse.Failure(Error(message = error["ExceptionMessage"].asString))
                } else if (error.has("error")) {
                    NetworkResponse.Failure(Error(message = error["error"].asString))
                } else {
                    NetworkResponse.Failure(Error())
                }
            } catch (e: Exception) {
                NetworkResponse.Failure(Error())
            }
        } else {
            NetworkResponse.Failure(parseError(this))
        }
    }

    fun parseError(response: Response<*>?): Error {
        val converter: Converter<ResponseBody, Error> = RestClient.retrofit.responseBodyConverter(Error::class.java, arrayOfNulls<Annotation>(0))
        // Starts from an Error that holds only the HTTP code, or -1 when response is null. A body
        // that converts replaces it whole, so the code then comes from the body.
        var error = Error(code = response?.code() ?: -1)
        try {
            val errorBody = response?.errorBody()
            if (errorBody != null) {
                converter.convert(errorBody)?.run { error = this }
            }
        } catch (e: IOException) { }
        return error
    }

    fun prepareFailureError(t: Throwable): Error {
        // Timeouts, refused connections and unknown hosts count as network problems. For example,
        // an UnknownHostException gives code 0 with the network_problem text, while any other
        // throwable gives -1 with general_error.
        val isNetworkError = t is SocketTimeoutException || t is ConnectException || t is UnknownHostException
        return Error(
                message = App.appContext.getString(if (isNetworkError) R.string.network_problem else R.string.general_error),
                code = if (isNetworkError) 0 else -1
        )
    }
}
