/*
 * Callback contract for requests whose success carries no data.
 */
package si.welvevio.data.interfaces

interface EmptyResponseHandler : BaseResponseHandler {
    fun onSuccess()
}
