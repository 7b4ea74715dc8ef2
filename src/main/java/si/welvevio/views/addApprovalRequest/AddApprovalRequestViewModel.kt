/*
 * Holds the state of a form for creating an approval request. Definitions from the repository are
 * split by requestType into separate flows, while user edits build up in one settings object that
 * each setter replaces through copy, and valueText and selectedDateText derive display strings
 * from it. Submission starts at checkApprovalRequestAvailability, which asks the absence client
 * whether the period is free and then either raises an error, emits a holiday dialog event, or
 * continues into createApprovalRequest. creatingRequest stays true while this chain runs, and the
 * branches that finish it set it back to false.
 */
package si.welvevio.views.addApprovalRequest

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.text.DecimalFormat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import si.welvevio.App
import si.welvevio.R
import si.welvevio.data.AbsenceClient
import si.welvevio.data.ApprovalRequestsRepository
import si.welvevio.data.interfaces.AbsencePeriodAvailabilityResponseHandler
import si.welvevio.extensions.getDateString
import si.welvevio.extensions.isSameDay
import si.welvevio.helpers.SingleLiveEvent
import si.welvevio.helpers.TextFormatter
import si.welvevio.models.api.AbsencePeriodAvailability
import si.welvevio.models.api.ApprovalRequestDefinition
import si.welvevio.models.local.Error
import si.welvevio.models.local.PeriodOptionType
import si.welvevio.network.responseCallAdapter.NetworkResponse

class AddApprovalRequestViewModel : ViewModel() {
    /**
     * Single source for every category flow below, so replacing this list re-emits all of them at
     * once.
     */
    private val _allDefinitions = MutableStateFlow(listOf<ApprovalRequestDefinition>())
    private val _settings = MutableStateFlow(ApprovalRequestSettings())
    private val _isLoading = MutableStateFlow(true)
    private val _creatingRequest = MutableLiveData(false)
    private val _requestCreated = MutableLiveData(false)
    private val _error = SingleLiveEvent<Error>()
    private val _showOverlappingAbsenceDialog = SingleLiveEvent<AbsencePeriodAvailability>()

    val emptyDefinitions: Flow<List<ApprovalRequestDefinition>> = _allDefinitions.map {
        it.filter { definition -> definition.requestType == 0 }
    }

    val absenceDefinitions: Flow<List<ApprovalRequestDefinition>> = _allDefinitions.map {
        it.filter { definition -> definition.requestType == 1 }
    }

    val interventionDefinitions: Flow<List<ApprovalRequestDefinition>> = _allDefinitions.map {
        it.filter { definition -> definition.requestType == 3 }
    }

    val clockingDefinitions: Flow<List<ApprovalRequestDefinition>> = _allDefinitions.map {
        it.filter { definition -> definition.requestType == 4 }
    }

    val intervalDefinitions: Flow<List<ApprovalRequestDefinition>> = _allDefinitions.map {
        // Two requestType codes, 2 and 5, are merged into this one list.
        it.filter { definition -> definition.requestType == 2 || definition.requestType == 5 }
    }

    /**
     * The first entry becomes the default period option in initDefaultSettings.
     */
    val periodOptions = PeriodOptionType.values()

    val settings: StateFlow<ApprovalRequestSettings> = _settings

    val isLoading: StateFlow<Boolean> = _isLoading

    val creatingRequest: LiveData<Boolean> = _creatingRequest

    val requestCreated: LiveData<Boolean> = _requestCreated

    val error: LiveData<Error> = _error

    val showOverlappingAbsenceDialog: LiveData<AbsencePeriodAvailability> = _showOverlappingAbsenceDialog

    /**
     * The lambda reads the definition from _settings.value rather than from it. A null value shows
     * as 0. Time-based definitions render minutes, so 90.0 from setValue("", 1, 30) goes through
     * minutesToHHMM. Other definitions keep at most three decimals, so 1.23456 becomes "1.235".
     */
    val valueText: Flow<String> = _settings.map {
        val value = it.value ?: 0
        val definition = _settings.value.definition
        if (definition?.timeValueRequired == true) {
            TextFormatter.minutesToHHMM(value.toDouble())
        } else {
            DecimalFormat("##.###").format(value)
        }
    }

    /**
     * Missing dates fall back to now. A single-day range shows one date, and longer ranges show
     * "from - to".
     */
    val selectedDateText: Flow<String> = _settings.map {
        val dateFrom = _settings.value.dateFrom ?: DateTime.now()
        val dateTo = _settings.value.dateTo ?: DateTime.now()
        if (isSameDay(dateFrom, dateTo)) {
            getDateString(dateFrom)
        } else {
            "${getDateString(dateFrom)} - ${getDateString(dateTo)}"
        }
    }

    private val approvalRequestsRepository = ApprovalRequestsRepository()
    private val absenceClient = AbsenceClient()

    /**
     * The defaults fill time, timeFrom and timeTo, which the time setters later dereference with
     * !!.
     */
    init {
        loadDefinitions()
        initDefaultSettings()
    }

    /**
     * Only hour and minute are replaced, so timeFrom is today at 08:00 and timeTo is today at
     * 12:00, with seconds and milliseconds kept from the current moment.
     */
    private fun initDefaultSettings() {
        _settings.value = _settings.value.copy(
            dateFrom = DateTime.now(),
            dateTo = DateTime.now(),
            value = 0.0,
            time = DateTime.now(),
            timeFrom = DateTime.now().withHourOfDay(8).withMinuteOfHour(0),
            timeTo = DateTime.now().withHourOfDay(12).withMinuteOfHour(0),
            periodOptions = periodOptions.first()
        )
    }

    /**
     * isLoading is cleared on the first emission, and each later emission replaces the whole list.
     * If the flow never emits, loading stays true.
     */
    private fun loadDefinitions() {
        _isLoading.value = true
        viewModelScope.launch {
            approvalRequestsRepository.getApprovalRequestDefinitions().collect {
                _isLoading.value = false
                _allDefinitions.value = it
            }
        }
    }

    fun selectDefinition(definition: ApprovalRequestDefinition){
        _settings.value = _settings.value.copy(definition = definition)
    }

    fun setDate(dateFrom: DateTime, dateTo: DateTime){
        _settings.value = _settings.value.copy(dateFrom = dateFrom, dateTo = dateTo)
    }

    fun setPeriodOptions(options: PeriodOptionType){
        _settings.value = _settings.value.copy(periodOptions = options)
    }

    /**
     * Keeps the date part of the existing time and changes only hour and minute. This relies on
     * initDefaultSettings having set time.
     */
    fun setTime(hour: Int, minute: Int){
        val time = _settings.value.time!!.withHourOfDay(hour).withMinuteOfHour(minute)
        _settings.value = _settings.value.copy(time = time)
    }

    fun setTimeFrom(hour: Int, minute: Int){
        val time = _settings.value.timeFrom!!.withHourOfDay(hour).withMinuteOfHour(minute)
        _settings.value = _settings.value.copy(timeFrom = time)
    }

    fun setTimeTo(hour: Int, minute: Int){
        val time = _settings.value.timeTo!!.withHourOfDay(hour).withMinuteOfHour(minute)
        _settings.value = _settings.value.copy(timeTo = time)
    }

    /**
     * A "-" prefix negates the value, so ("-", 2.5) stores -2.5. A null value stores 0.0.
     */
    fun setValue(prefix: String, value: Double?){
        val value = if (prefix == "-") {
            value?.times(-1)
        } else {
            value
        }
        _settings.value = _settings.value.copy(value = value ?: 0.0)
    }

    /**
     * The prefix signs the total, not the parts: ("-", 1, 30) gives 60 + 30 = 90, stored as -90.0
     * minutes.
     */
    fun setValue(prefix: String, hours: Int, minutes: Int){
        var timeMinutes = (hours * 60) + minutes
        if (prefix == "-"){
            timeMinutes *= -1
        }
        _settings.value = _settings.value.copy(value = timeMinutes.toDouble())
    }

    fun setComment(comment: String){
        _settings.value = _settings.value.copy(comment = comment)
    }

    fun setOverrideHolidays(overrideHolidays: Boolean){
        _settings.value = _settings.value.copy(overrideHolidays = overrideHolidays)
    }

    /**
     * Without a definition or its id, this returns before setting creatingRequest, so nothing is
     * sent. The period option and dates come from the defaults set in init.
     */
    fun checkApprovalRequestAvailability(){
        val currentSettings = _settings.value
        val definition = currentSettings.definition ?: return
        val definitionId = definition.id ?: return
        _creatingRequest.value = true

        absenceClient.checkAbsencePeriodAvailability(
            definitionId,
            currentSettings.periodOptions!!,
            currentSettings.dateFrom!!,
            currentSettings.dateTo!!,
            definition.isPartial,
            object : AbsencePeriodAvailabilityResponseHandler{
                // Unavailability is checked first, so it wins even when holidays are also present.
                // A holiday count above zero hands the availability to the dialog event instead of
                // creating. Only a free period with no holidays goes straight to
                // createApprovalRequest.
                override fun onAbsencePeriodAvailabilityReceived(absenceAvailability: AbsencePeriodAvailability?) {
                    val holidaysCount = absenceAvailability!!.holidaysList.size
                    val isPeriodAvailable = absenceAvailability.isPeriodAvailable
                    if (!isPeriodAvailable){
                        _creatingRequest.value = false
                        _error.value = Error(App.appContext.getString(R.string.absence_overlapping_error))
                    } else if (holidaysCount > 0) {
                        _creatingRequest.value = false
                        _showOverlappingAbsenceDialog.value = absenceAvailability
                    } else {
                        createApprovalRequest()
                    }
                }

                override fun onFailure(error: Error) {
                    _creatingRequest.value = false
                    _error.value = error
                }

            }
        )
    }

    /**
     * When reached from the availability callback, the flag is already true, so it is only set
     * here if it is not. The request uses the settings as they are when the coroutine runs.
     */
    fun createApprovalRequest(){
        if (_creatingRequest.value != true) {
            _creatingRequest.value = true
        }

        viewModelScope.launch {
            val requestCreatedResponse = approvalRequestsRepository.createApprovalRequest(
                _settings.value
            )

            // Success marks the request as created. Failure forwards the error carried in its
            // data.
            if (requestCreatedResponse is NetworkResponse.Success) {
                _creatingRequest.value = false
                _requestCreated.value = true
            } else if (requestCreatedResponse is NetworkResponse.Failure) {
                _creatingRequest.value = false
                _error.value = requestCreatedResponse.data
            }
        }
    }
}
