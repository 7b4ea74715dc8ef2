/*
 * Keeps the user's time-based reminder settings in a state flow, loaded from the repository or set
 * to defaults, and turns each UI call into a new copied settings value. A coroutine started at
 * construction collects that flow. Each value it emits is written back to the repository and
 * passed to the scheduler. The setters only replace the flow's value, and saving and rescheduling
 * follow from the collector.
 */
package si.welvevio.views.reminders.timeBasedReminders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.joda.time.LocalTime
import si.welvevio.App
import si.welvevio.data.TimeReminderSettingsRepository
import si.welvevio.helpers.LoginManager
import si.welvevio.helpers.Tracking

const val SP_REMINDER_SETTINGS = "spReminderSettings_v2"

class TimeBasedRemindersViewModel(
    private val remindersScheduler: TimeBasedRemindersScheduler = TimeBasedRemindersScheduler(),
    private val settingsRepository: TimeReminderSettingsRepository = TimeReminderSettingsRepository(
        context = App.appContext,
        userId = LoginManager.currentUser!!.id
    )
) : ViewModel() {
    private lateinit var _reminderSettings: MutableStateFlow<TimeReminderSettings>
    val reminderSettings: StateFlow<TimeReminderSettings>
        get() = _reminderSettings

    init {
        initReminderSettings()
        // Must run after initReminderSettings, because the collector reads reminderSettings, which
        // throws until the lateinit flow is assigned.
        listenToSettingChanges()
    }

    private fun initReminderSettings() {
        val reminderSettings = settingsRepository.getTimeReminderSettings()
        // When no settings are stored, the defaults from TimeReminderSettings are used.
        _reminderSettings = if (reminderSettings != null) {
            MutableStateFlow(reminderSettings)
        } else {
            MutableStateFlow(TimeReminderSettings())
        }
    }

    // Persists every settings change and reschedules the reminders accordingly.
    private fun listenToSettingChanges() {
        viewModelScope.launch {
            // A StateFlow delivers its current value first, so the loaded or default settings are
            // saved and scheduled once when collection starts. Values equal to the current one are
            // not emitted, so setting a field to its existing value triggers no save.
            reminderSettings.collect { settings ->
                settingsRepository.setTimeReminderSettings(settings)
                remindersScheduler.updateScheduledReminders(settings)
            }
        }
    }

    fun toggleClockReminders(isEnabled: Boolean) {
        _reminderSettings.run {
            // Assigning a copy makes the flow see a different value. Changing the var fields in
            // place would keep the same instance, and nothing would be emitted.
            value = value.copy(clockRemindersEnabled = isEnabled)
        }
        Tracking.trackUserEvent("mobile_clock_reminder_enabled_or_disabled", isEnabled)
    }

    fun toggleLunchBreakReminders(isEnabled: Boolean) {
        _reminderSettings.run {
            value = value.copy(lunchBreakRemindersEnabled = isEnabled)
        }
        Tracking.trackUserEvent("mobile_lunch_reminder_enabled_or_disabled", isEnabled)

    }

    fun setClockInTime(hourOfDay: Int, minute: Int) {
        _reminderSettings.run {
            // LocalTime() is the current time, so its seconds and millis stay: calling (7, 30) at
            // 10:15:42.123 gives 07:30:42.123.
            val localTime = LocalTime().withHourOfDay(hourOfDay).withMinuteOfHour(minute)
            value = value.copy(clockInTime = localTime)
        }
    }

    fun setClockOutTime(hourOfDay: Int, minute: Int) {
        _reminderSettings.run {
            val localTime = LocalTime().withHourOfDay(hourOfDay).withMinuteOfHour(minute)
            value = value.copy(clockOutTime = localTime)
        }
    }

    fun setLunchBreakStartTime(hourOfDay: Int, minute: Int) {
        _reminderSettings.run {
            val localTime = LocalTime().withHourOfDay(hourOfDay).withMinuteOfHour(minute)
            value = value.copy(lunchBreakStartTime = localTime)
        }
    }

    fun setLunchBreakEndTime(hourOfDay: Int, minute: Int) {
        _reminderSettings.run {
            val localTime = LocalTime().withHourOfDay(hourOfDay).withMinuteOfHour(minute)
            value = value.copy(lunchBreakEndTime = localTime)
        }
    }

    fun updateReminderForDay(reminderDay: ReminderDay, isEnabled: Boolean) {
        // Builds a new set so the current settings' set is not mutated. Adding a day that is
        // already enabled leaves the contents equal, so nothing is emitted.
        val enabledDaysSet = LinkedHashSet<ReminderDay>()
        enabledDaysSet.addAll(_reminderSettings.value.enabledDays)
        if (isEnabled) {
            enabledDaysSet.add(reminderDay)
        } else {
            enabledDaysSet.remove(reminderDay)
        }
        _reminderSettings.run {
            value = value.copy(enabledDays = enabledDaysSet)
        }
    }

    /**
     * Calls the scheduler directly with the current value and does not save it.
     */
    fun scheduleRemindersIfPossible() {
        remindersScheduler.updateScheduledReminders(reminderSettings.value)
    }
}
