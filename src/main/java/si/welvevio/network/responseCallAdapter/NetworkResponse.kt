package si.welvevio.network.responseCallAdapter

import si.welvevio.models.local.Error

/**
 * Errors arrive as Failure values rather than exceptions, so callers branch on the type.
 */
sealed interface NetworkResponse<out T> {
    data class Success<out T>(val data: T) : NetworkResponse<T>

    data class Failure<T>(val data: Error) : NetworkResponse<T>
}
