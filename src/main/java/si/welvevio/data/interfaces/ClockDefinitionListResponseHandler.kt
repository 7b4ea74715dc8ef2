/*
 * Callback contract for clock definitions; the cached list is declared non-null, while the
 * received list may be null.
 */
package si.welvevio.data.interfaces

import si.welvevio.models.api.ClockDefinition

interface ClockDefinitionListResponseHandler : BaseResponseHandler {
    fun onClockDefinitionListReceived(clockDefinitions: List<ClockDefinition>?)
    fun onReadFromCache(clockDefinitions: List<ClockDefinition>)
}
