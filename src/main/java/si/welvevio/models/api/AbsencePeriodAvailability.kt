/*
 * Carries a server reply saying whether the absence period from DateFrom to DateTo is available,
 * together with a list of holidays.
 */
package si.welvevio.models.api

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

data class AbsencePeriodAvailability (
        @SerializedName("HolidaysList") val holidaysList: List<Holiday>,
        @SerializedName("IsAvailable") val isPeriodAvailable: Boolean,
        @SerializedName("DateFrom") val periodFrom: DateTime,
        @SerializedName("DateTo") val periodTo: DateTime
)
