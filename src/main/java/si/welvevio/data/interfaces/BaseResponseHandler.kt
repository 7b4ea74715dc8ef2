/*
 * Failure callback that every response handler interface shown here inherits.
 */
package si.welvevio.data.interfaces

import si.welvevio.models.local.Error

interface BaseResponseHandler {
    fun onFailure(error: Error)
}
