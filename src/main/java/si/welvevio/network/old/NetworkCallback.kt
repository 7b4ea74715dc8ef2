/*
 * Adapts Retrofit's callback into two outcomes, onResponse with the body or onError with an Error.
 * A success delivers the body and then caches it. A 401 goes to handleUnauthorizedError without
 * calling onError. A 500 takes its message from "ExceptionMessage" or "error" in the JSON error
 * body. Other codes go through ResponseParser.parseError, and transport failures through
 * prepareFailureError.
 */
package si.welvevio.network.old

import android.content.Context

import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import si.welvevio.App
import si.welvevio.helpers.gson
import si.welvevio.helpers.handleUnauthorizedError
import si.welvevio.models.local.Error
import si.welvevio.network.ResponseParser

interface NetworkCallback<T>: Callback<T> {
    override fun onFailure(call: Call<T>, t: Throwable) {
        onError(ResponseParser.prepareFailureError(t))
    }


    override fun onResponse(call: Call<T>, response: Response<T>) {
        if (response.isSuccessful) {
            // The body can be null here, for example on a 204, and is passed on as null.
            onResponse(response.body())
            cacheIfNeeded(call, response)
        } else when (response.code()) {
            401 -> handleUnauthorizedError()
            500 -> try {
                // If the error body is missing, fromJson returns null and the has call throws.
                // Non-object JSON or a non-string field also throws, and each case falls back to
                // the default message.
                val errorMessage = gson.fromJson(response.errorBody()?.string(), JsonObject::class.java)
                if (errorMessage.has("ExceptionMessage"))
                    handleInternalServerError(errorMessage.get("ExceptionMessage").asString)
                else if (errorMessage.has("error"))
                    handleInternalServerError(errorMessage.get("error").asString)
                else
                    handleInternalServerError()
            }
            catch (e: Exception) { handleInternalServerError() }
            else -> onError(ResponseParser.parseError(response))
        }
    }

    private fun cacheIfNeeded(call: Call<T>, response: Response<T>) {
        if (!call.request().isGet()) return
        // Only URLs registered earlier by checkCache are written, so other GET responses are never
        // stored.
        if (!NetworkCaching.shouldCache(call.request().url.toString())) return
        // A null body leaves any earlier cached value in place.
        val body = response.body() ?: return
        val appContext = App.appContext
        val sharedPref = appContext.getSharedPreferences("networkPreferences", Context.MODE_PRIVATE)
        sharedPref.edit()
            .putString(NetworkCaching.keyForUrl(call.request().url.toString()), gson.toJson(body))
            .apply()
    }

    /**
     * Always reports code 500, whatever message is chosen.
     */
    fun handleInternalServerError(exceptionMessage: String = "Error while processing your request. Please try again later.") {
        onError(Error(message = exceptionMessage, code = 500))
    }

    fun onResponse(responseObject: T?)
    fun onError(error: Error)
}
