/*
 * Loads the user's daily calculations for a window from the start of last month to the end of next
 * month, and publishes either the list or a failure Error as LiveData. Dependencies are
 * constructor defaults, so other instances can be passed in. The page type is set from the
 * arguments bundle through passArguments, which must run before type is read. The clock, settings
 * and permission getters read their sources again on each access.
 */
package si.welvevio.views.timelines

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import si.welvevio.data.ClockStatusRepository
import si.welvevio.data.StatisticsClient
import si.welvevio.data.SystemSettingsRepository
import si.welvevio.extensions.withAllDayTime
import si.welvevio.extensions.withZeroTime
import si.welvevio.helpers.LoginManager
import si.welvevio.models.api.UserCalculations
import si.welvevio.models.local.Error
import si.welvevio.models.local.SystemSettings
import si.welvevio.network.responseCallAdapter.NetworkResponse

class TimelineViewModel(
    private val client: StatisticsClient = StatisticsClient(),
    private val loginManager: LoginManager = LoginManager,
    private val systemSettings: SystemSettings = SystemSettingsRepository.getSystemSettings(),
    private val clockStatusRepository: ClockStatusRepository = ClockStatusRepository()
) : ViewModel() {
    companion object {
        const val ARG_TYPE = "type"
    }

    /**
     * Reading this before passArguments throws UninitializedPropertyAccessException.
     */
    lateinit var type: TimelineType
    private val _dailyCalculations = MutableLiveData<List<UserCalculations.DailyCalculation>>()
    private val _error = MutableLiveData<Error>()

    val isUserClockedIn: Boolean
        get() = clockStatusRepository.clockStatus?.status?.isClockedIn == true

    val responseBalanceType: SystemSettings.ResponseBalanceType
        get() = systemSettings.responseBalanceType

    val canNavigateToHistory: Boolean
        get() = loginManager.currentUser?.canViewHistory == true

    val dailyCalculations: LiveData<List<UserCalculations.DailyCalculation>>
        get() = _dailyCalculations

    val error: LiveData<Error>
        get() = _error

    fun loadTimeline() {
        // For example, on 15 March fromDate is built from 1 February and toDate from 30 April,
        // because maximumValue gives April's last day.
        val fromDate = withZeroTime(DateTime.now().minusMonths(1).withDayOfMonth(1))
        val toDate = withAllDayTime(DateTime.now().plusMonths(1).let { it.withDayOfMonth(it.dayOfMonth().maximumValue) })

        // Tied to viewModelScope, so the request is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            val response = client.getRecalculatedUserCalculations(fromDate, toDate)
            // Only Success updates the list and only Failure updates error; any other response
            // leaves both unchanged.
            if (response is NetworkResponse.Success) {
                _dailyCalculations.value = response.data.dailyCalculations
            } else if (response is NetworkResponse.Failure) {
                _error.value = response.data
            }
        }
    }

    fun passArguments(args: Bundle) {
        // The cast throws if the argument is missing or holds a value of another type.
        type = args.getSerializable(ARG_TYPE) as TimelineType
    }
}
