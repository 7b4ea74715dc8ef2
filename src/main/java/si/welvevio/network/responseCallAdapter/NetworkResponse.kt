package si.welvevio.network.responseCallAdapter

import si.welvevio.models.local.Error

/**
 * Errors arrive as Failure values rather than exceptions, so callers branch on the type.
 */
sealed interface NetworkResponse<out T> {
    data class Success<out T>(val data: T) : NetworkResponse<T>

    data class Failure<T>(val data: Error) : NetworkResponse<T>
}

/**
 * Applies [transform] to the data of a [NetworkResponse.Success]; a [NetworkResponse.Failure] keeps its error.
 */
inline fun <T, R> NetworkResponse<T>.map(transform: (T) -> R): NetworkResponse<R> {
    // A Failure is rebuilt with the new type parameter, and transform is not called.
    return when (this) {
        is NetworkResponse.Success<T> -> NetworkResponse.Success(transform.invoke(data))
        is NetworkResponse.Failure -> NetworkResponse.Failure(data)
    }
}

/**
 * Returns [NetworkResponse.Success.data] if this [NetworkResponse] is [NetworkResponse.Success], `null` otherwise.
 */
fun <T> NetworkResponse<T>.successBody(): T? {
    // A Success holding null also returns null, so null does not tell the two cases apart.
    return when(this) {
        is NetworkResponse.Success<T> -> this.data
        is NetworkResponse.Failure -> null
    }
}
