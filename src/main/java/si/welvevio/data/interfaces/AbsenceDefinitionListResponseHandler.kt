/*
 * Callback contract for absence definitions, with separate hooks for a freshly received list and a
 * cached one.
 */
package si.welvevio.data.interfaces

import si.welvevio.models.api.AbsenceDefinition

interface AbsenceDefinitionListResponseHandler : BaseResponseHandler {
    fun onAbsenceDefinitionListReceived(absenceDefinitions: List<AbsenceDefinition>?)
    fun onReadFromCache(absenceDefinitions: List<AbsenceDefinition>?)
}
