/*
 * A Retrofit call adapter factory that claims only return types shaped like
 * Call<NetworkResponse<T>> and hands T, the body type, to NetworkResponseAdapter.
 */
package si.welvevio.network.responseCallAdapter

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * Adapts the suspend functions that return NetworkResponse<T>, which Retrofit sees as
 * Call<NetworkResponse<T>>. Every other return type (plain Call<T>) is left to Retrofit.
 */
class NetworkResponseAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null tells Retrofit to try the next factory. A raw Call without type arguments
        // is also passed over.
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
        val callType = getParameterUpperBound(0, returnType)
        if (getRawType(callType) != NetworkResponse::class.java || callType !is ParameterizedType) return null
        // For Call<NetworkResponse<User>>, the adapter receives User.
        return NetworkResponseAdapter<Any>(getParameterUpperBound(0, callType))
    }
}
