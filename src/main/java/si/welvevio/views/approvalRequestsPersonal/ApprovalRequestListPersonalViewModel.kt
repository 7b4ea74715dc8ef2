/*
 * Backs the personal approval-request list. Requests load through AbsenceClient callbacks and a
 * vacation balance loads through a StatisticsClient coroutine, and both are exposed with loading,
 * refreshing and error state as StateFlows. The system setting calculateVacationTillEndOfPeriod
 * picks which statistics call runs. Either result is turned into a VacationResult, whose ValueType
 * decides how the number is formatted and described. refresh sets the refreshing flag and reruns
 * both loads.
 */
package si.welvevio.views.approvalRequestsPersonal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import java.text.DecimalFormat

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import org.joda.time.DateTime

import si.welvevio.App
import si.welvevio.R
import si.welvevio.data.AbsenceClient
import si.welvevio.data.StatisticsClient
import si.welvevio.data.SystemSettingsRepository
import si.welvevio.data.interfaces.ApprovalRequestListResponseHandler
import si.welvevio.extensions.getTimeString
import si.welvevio.helpers.BuildFlavor
import si.welvevio.helpers.TextFormatter
import si.welvevio.models.api.ApprovalRequest
import si.welvevio.models.api.CalculationResult
import si.welvevio.models.api.VacationQuota
import si.welvevio.models.local.Error
import si.welvevio.network.responseCallAdapter.NetworkResponse

class ApprovalRequestListPersonalViewModel : ViewModel() {
    private val _requests = MutableStateFlow<List<ApprovalRequest>>(emptyList())
    private val _vacationResult = MutableStateFlow<VacationResult?>(null)
    private val _requestsError = MutableStateFlow<Error?>(null)
    private val _isRefreshing = MutableStateFlow(false)
    private val _isLoading = MutableStateFlow(true)

    val requests: StateFlow<List<ApprovalRequest>> get() = _requests
    val vacationResult: StateFlow<VacationResult?> get() = _vacationResult
    val requestsError: StateFlow<Error?> get() = _requestsError
    val isRefreshing: StateFlow<Boolean> get() = _isRefreshing
    val isLoading: StateFlow<Boolean> get() = _isLoading

    /**
     * The getter reads the settings on every access, so a changed setting applies on the next
     * load.
     */
    private val calculateVacationTillEndOfPeriod: Boolean
        get() = SystemSettingsRepository.getSystemSettings().calculateVacationTillEndOfPeriod

    private val absenceClient = AbsenceClient()
    private val statisticsClient = StatisticsClient()

    fun loadAbsenceRequests() {
        _isLoading.value = true

        // Both filters depend on the build flavor; requestStatus is sent only when
        // BuildFlavor.isTimeAndSpace is set.
        val eventDefinitionType = if (BuildFlavor.isAllHours()) {
            2
        } else {
            0
        }
        val requestStatus = if (BuildFlavor.isTimeAndSpace()) {
            0
        } else {
            null
        }

        absenceClient.getPersonalApprovalRequests(
            eventDefinitionType,
            requestStatus,
            object : ApprovalRequestListResponseHandler {
                override fun onApprovalRequestListReceived(approvalRequests: List<ApprovalRequest>?) {
                    _isRefreshing.value = false
                    _isLoading.value = false
                    // Requests are sorted with the latest period start first. The !! throws if the
                    // handler receives a null list.
                    _requests.value = approvalRequests!!.sortedByDescending { it.periodStart }
                }

                override fun onFailure(error: Error) {
                    _isRefreshing.value = false
                    _isLoading.value = false
                    // The previous request list stays in place; only the error is set.
                    _requestsError.value = error
                }
            }
        )
    }

    /**
     * The loading flags are left alone here, and a failed call is ignored, keeping the previous
     * vacation result.
     */
    fun loadVacationCountInfo() {
        viewModelScope.launch {
            if (!calculateVacationTillEndOfPeriod) {
                // Loading vacation info about hours or days:
                when (val response = statisticsClient.getHolidayCalculation()) {
                    is NetworkResponse.Success -> {
                        // Null data leaves the previous result in place.
                        response.data?.let {
                            _vacationResult.value = VacationResult.fromValue(it)
                        }
                    }
                    else -> {}
                }
            } else {
                // Loading vacations till end of period:
                when (val response = statisticsClient.getVacationQuota()) {
                    is NetworkResponse.Success -> _vacationResult.value =
                        VacationResult.fromValue(response.data)
                    else -> {}
                }
            }
        }
    }

    /**
     * Only the request-load callbacks clear isRefreshing; the vacation load never touches it.
     */
    fun refresh() {
        _isRefreshing.value = true
        loadAbsenceRequests()
        loadVacationCountInfo()
    }

    /**
     * Vacation result data. Vacation can be shown in days or hours, which depends on the
     * calculation result field value type, that contains data for this purpose.
     */
    data class VacationResult(
        val value: Double,
        val valueType: ValueType
    ) {

        /** Formatted value as string based on its value type. */
        val formattedValueText: String
            get() = when (valueType) {
                // Minutes are formatted as hours and minutes. StartTime is read as seconds,
                // multiplied by 1000 into milliseconds with any fraction dropped. Any other type
                // uses "##.#", which keeps at most one decimal: 12.0 gives "12" and 7.46 gives
                // "7.5".
                ValueType.Minutes -> TextFormatter.minutesToHHMM(value)
                ValueType.StartTime -> DateTime(value.toLong() * 1000).getTimeString()
                else -> DecimalFormat("##.#").format(value)
            }

        /** Description based on its value type. */
        val description: String
            get() = when (valueType) {
                // Only Minutes use the hours text; every other type, including Interval and
                // StartTime, uses the days text.
                ValueType.Minutes -> App.appContext.getString(R.string.absence_list_vacation_hours)
                else -> App.appContext.getString(R.string.absence_list_vacation_days)
            }

        companion object {
            /**
             * The previous period's amount counts only while its cut-or-transfer date exists and
             * is still in the future. For example, a previous 3.0 with a future date plus a
             * current 20.0 gives 23.0, and after that date passes it gives 20.0. The value type
             * comes from the current period only.
             */
            fun fromValue(vacationQuota: VacationQuota): VacationResult {
                val prevResult = vacationQuota.previousPeriodVacationQuota
                val prevDate = prevResult?.cutOrTransferDate
                // The trailing ?: 0.0 applies to the whole if expression, so any null outcome,
                // including the else branch, becomes 0.0.
                val prevValue = if (prevResult != null && (prevDate != null && DateTime.now()
                        .isBefore(prevDate))
                ) {
                    prevResult.value
                } else {
                    null
                } ?: 0.0

                val currValue = vacationQuota.currentPeriodVacationQuota?.value ?: 0.0
                val totalValue = prevValue + currValue
                val valueType = ValueType.fromValue(vacationQuota.currentPeriodVacationQuota?.valueType ?: 0)

                return VacationResult(value = totalValue, valueType = valueType)
            }

            fun fromValue(calculationResult: CalculationResult): VacationResult {
                // Text that does not parse as a number becomes 0.0.
                val value = calculationResult.value.toDoubleOrNull() ?: 0.0
                val valueType = ValueType.fromValue(calculationResult.valueType)

                return VacationResult(value = value, valueType = valueType)
            }
        }

        enum class ValueType(val value: Int) {
            Number(0),
            Minutes(1),
            Interval(2),
            StartTime(3);

            companion object {
                /**
                 * Unknown codes fall back to Number, so they are shown with one decimal and the
                 * days description.
                 */
                fun fromValue(value: Int) =
                    values().firstOrNull { it.value == value } ?: Number
            }
        }
    }
}
