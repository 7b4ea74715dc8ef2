package si.welvevio.models.api

import com.google.gson.annotations.SerializedName

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

data class VacationQuota(
        @SerializedName("UserId") val userId: String? = null,
        @SerializedName("PreviousPeriodVacationQuota") val previousPeriodVacationQuota: PeriodQuota? = null,
        @SerializedName("CurrentPeriodVacationQuota") val currentPeriodVacationQuota: PeriodQuota? = null
) {
    /**
     * Gson fills the date string from either VacationTransferDate or VacationCutDate, whichever
     * key the JSON holds.
     */
    data class PeriodQuota(
            @SerializedName("Value") val value: Double? = null,
            @SerializedName("ValueType") val valueType: Int? = null,
            @SerializedName("VacationTransferDate", alternate = ["VacationCutDate"]) private val cutOrTransferDateString: String? = null
    ) {
        /**
         * The string is parsed again on every read and must match yyyy-MM-dd exactly. Any other
         * format makes parse throw; no string gives no date.
         */
        val cutOrTransferDate: DateTime?
            get() = cutOrTransferDateString?.let { DateTime.parse(it, DateTimeFormat.forPattern("yyyy-MM-dd")) }
    }
}
