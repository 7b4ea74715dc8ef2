/*
 * Wraps a Retrofit call so that every outcome arrives as a successful Response holding a
 * NetworkResponse. HTTP results are mapped by ResponseParser.asNetworkResponse, and transport
 * errors become a Failure through prepareFailureError. The remaining methods delegate to the
 * backing call.
 */
package si.welvevio.network.responseCallAdapter

import java.lang.reflect.Type

import okhttp3.Request

import okio.Timeout

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import si.welvevio.network.ResponseParser

class NetworkResponseCall<T>(
    private val backingCall: Call<T>,
    private val successBodyType: Type
): Call<NetworkResponse<T>> {
    override fun enqueue(callback: Callback<NetworkResponse<T>>) = synchronized(this) {
        backingCall.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) = callback.onResponse(
                this@NetworkResponseCall,
                Response.success(with(ResponseParser) { response.asNetworkResponse(successBodyType) })
            )

            // The caller's onFailure is never invoked; a failed call is delivered through
            // onResponse as a Failure.
            override fun onFailure(call: Call<T>, throwable: Throwable) = callback.onResponse(
                this@NetworkResponseCall,
                Response.success(NetworkResponse.Failure(ResponseParser.prepareFailureError(throwable)))
            )
        })
    }

    override fun isExecuted(): Boolean {
        return synchronized(this) { backingCall.isExecuted }
    }

    override fun clone(): Call<NetworkResponse<T>> {
        // A Call runs only once, so retrying needs a new wrapper around a clone of the backing
        // call.
        return NetworkResponseCall(backingCall.clone(), successBodyType)
    }

    override fun isCanceled(): Boolean {
        return synchronized(this) { backingCall.isCanceled }
    }

    override fun cancel() {
        synchronized(this) { backingCall.cancel() }
    }

    override fun execute(): Response<NetworkResponse<T>> {
        // Exceptions thrown by backingCall.execute, such as an IOException, are not turned into a
        // Failure here, unlike in enqueue.
        return Response.success(with(ResponseParser) { backingCall.execute().asNetworkResponse(successBodyType) })
    }

    override fun request(): Request = backingCall.request()

    override fun timeout(): Timeout = backingCall.timeout()
}
