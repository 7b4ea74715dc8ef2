/*
 * Holds the state of a form for creating an adjustment and sends it to the repository. Defaults
 * come from the saved-state arguments when the object is built. Each setter replaces the whole
 * AdjustmentSettings with a modified copy, so StateFlow collectors, including valueText, see every
 * change. createAdjustment posts the current settings and reports progress, success or a failure
 * error through LiveData.
 */
package si.welvevio.views.addRequest.addAdjustment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

import java.text.DecimalFormat

import org.joda.time.DateTime

import si.welvevio.data.AdjustmentsRepository
import si.welvevio.helpers.SingleLiveEvent
import si.welvevio.helpers.TextFormatter
import si.welvevio.models.api.AdjustmentDefinition
import si.welvevio.models.api.UserCalculations
import si.welvevio.models.local.Error
import si.welvevio.network.responseCallAdapter.NetworkResponse

class AddAdjustmentViewModel(private val state: SavedStateHandle) : ViewModel() {
    private val _adjustmentSettings = MutableStateFlow(AdjustmentSettings())
    val adjustmentSettings: StateFlow<AdjustmentSettings> = _adjustmentSettings

    private val _creatingAdjustment = MutableLiveData(false)
    val creatingAdjustment: LiveData<Boolean> = _creatingAdjustment

    private val _adjustmentCreated = MutableLiveData(false)
    val adjustmentCreated: LiveData<Boolean> = _adjustmentCreated

    private val _error = SingleLiveEvent<Error>()
    val error: LiveData<Error?> = _error

    private val adjustmentsRepository: AdjustmentsRepository = AdjustmentsRepository()

    init {
        initDefaultSettings();
    }

    /**
     * Reads the definition, date and an optional unpaid-time segment from the arguments. Where the
     * segment or one of its ends is missing, the Elvis fallbacks give today 08:00 to 12:00, so
     * timeFrom and timeTo are never null after init. The value starts at 0.0.
     */
    private fun initDefaultSettings() {
        val definition = state.get<AdjustmentDefinition>(AddAdjustmentFragment.ARG_DEFINITION)
        val unpaidTime = state.get<UserCalculations.DailyCalculation.Segment?>(AddAdjustmentFragment.ARG_UNPAID_TIME)

        _adjustmentSettings.value = _adjustmentSettings.value.copy(
            definition = definition,
            date = state.get<DateTime?>(AddAdjustmentFragment.ARG_DATE),
            value = 0.0,
            timeFrom = unpaidTime?.startTime ?: DateTime.now().withHourOfDay(8).withMinuteOfHour(0),
            timeTo = unpaidTime?.endTime ?: DateTime.now().withHourOfDay(12).withMinuteOfHour(0),
        )
    }

    /**
     * The getter builds a new Flow on each access, so a collector should keep one instance. If the
     * definition's value type is 1, the number is passed to minutesToHHMM. Otherwise it is
     * formatted with at most three decimals: in a locale that uses a dot, 1.5 gives "1.5" and 2.0
     * gives "2".
     */
    val valueText: Flow<String>
        get() = _adjustmentSettings.map { settings ->
            val value = settings.value ?: 0;
            val definition = _adjustmentSettings.value.definition;
            return@map if (definition?.calculationResultTypeValueType != 1) {
                DecimalFormat("##.###").format(value)
            } else {
                TextFormatter.minutesToHHMM(value.toDouble())
            }
        }

    /**
     * Keeps the time of day of the existing date, or of now when no date is set. Joda-Time months
     * are 1-based, and an out-of-range month or day throws.
     */
    fun setDate(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val date = (_adjustmentSettings.value.date ?: DateTime.now())
            .withYear(year)
            .withMonthOfYear(monthOfYear)
            .withDayOfMonth(dayOfMonth);

        _adjustmentSettings.value = _adjustmentSettings.value.copy(
            date = date
        )
    }

    fun setTimeFrom(hourOfDay: Int, minute: Int) {
        // The !! relies on init having set timeFrom. The seconds and milliseconds of the existing
        // value are kept.
        val timeFrom = (_adjustmentSettings.value.timeFrom)!!
            .withHourOfDay(hourOfDay)
            .withMinuteOfHour(minute);

        _adjustmentSettings.value = _adjustmentSettings.value.copy(
            timeFrom = timeFrom
        )
    }

    fun setTimeTo(hourOfDay: Int, minute: Int) {
        // Same as setTimeFrom, relying on the timeTo default from init.
        val timeTo = (_adjustmentSettings.value.timeTo)!!
            .withHourOfDay(hourOfDay)
            .withMinuteOfHour(minute);

        _adjustmentSettings.value = _adjustmentSettings.value.copy(
            timeTo = timeTo
        )
    }

    /**
     * A "-" prefix negates the value. A null value is stored as 0.0 with either prefix.
     */
    fun setValue(prefix: String, value: Double?) {
        val decimalValue = if (prefix == "-") value?.times(-1) else value;
        _adjustmentSettings.value = _adjustmentSettings.value.copy(
            value = decimalValue ?: 0.0
        )
    }

    /**
     * Stores the duration in minutes: prefix "-" with 1 h 30 min gives -90.0.
     */
    fun setValue(prefix: String, hours: Int, minutes: Int) {
        var value = (hours * 60) + minutes;
        if (prefix == "-")
            value *= -1;

        _adjustmentSettings.value = _adjustmentSettings.value.copy(
            value = value.toDouble()
        )
    }

    fun setComment(comment: String) {
        _adjustmentSettings.value = _adjustmentSettings.value.copy(
            comment = comment
        )
    }

    /**
     * creatingAdjustment is raised before the request starts. Both handled outcomes clear it:
     * success sets adjustmentCreated, and failure posts the response data as an error.
     */
    fun createAdjustment() {
        _creatingAdjustment.value = true;
        viewModelScope.launch {
            val adjustment = adjustmentsRepository.createAdjustment(_adjustmentSettings.value);
            if (adjustment is NetworkResponse.Success) {
                _creatingAdjustment.value = false;
                _adjustmentCreated.value = true;
            } else if (adjustment is NetworkResponse.Failure) {
                _creatingAdjustment.value = false;
                _error.value = adjustment.data;
            }
        }
    }
}
