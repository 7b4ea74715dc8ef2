/*
 * Mutable data class holding each field of the adjustment form; every field is nullable and
 * defaults to null.
 */
package si.welvevio.views.addRequest.addAdjustment

import org.joda.time.DateTime

import si.welvevio.models.api.AdjustmentDefinition

data class AdjustmentSettings(
    var definition: AdjustmentDefinition? = null,
    var date: DateTime? = null,
    var value: Double? = null,
    var timeFrom: DateTime? = null,
    var timeTo: DateTime? = null,
    var comment: String? = null
)
