/*
 * Makes Retrofit decode bodies as successType and wraps each Call in a NetworkResponseCall.
 */
package si.welvevio.network.responseCallAdapter

import java.lang.reflect.Type

import retrofit2.Call
import retrofit2.CallAdapter

class NetworkResponseAdapter<T>(
    private val successType: Type
) : CallAdapter<T, Call<NetworkResponse<T>>> {
    /**
     * This type, not NetworkResponse, drives the converter.
     */
    override fun responseType(): Type {
        return successType
    }
    override fun adapt(call: Call<T>): Call<NetworkResponse<T>> {
        return NetworkResponseCall(call, successType)
    }
}
