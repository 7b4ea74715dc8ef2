/*
 * Shows and edits the time-based reminder settings: clock-in and clock-out times, lunch-break
 * start and end, and the weekdays the reminders apply to. The view model's reminderSettings state
 * flows into MainView, and each switch, time picker or checkbox sends the change back through a
 * view model setter. The activity keeps its own flag for the exact-alarm permission, which
 * onResume refreshes before asking the view model to schedule reminders. Missing permissions are
 * requested in two ways: the notification permission through an Accompanist runtime request, and
 * exact alarms by opening the system settings page for this app.
 */
package si.welvevio.views.reminders.timeBasedReminders

import android.Manifest
import android.app.AlarmManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import si.welvevio.R
import si.welvevio.extensions.getTimeString
import si.welvevio.helpers.Dialogs
import si.welvevio.views.common.compose.SettingButton
import si.welvevio.views.common.compose.Toolbar

class TimeBasedRemindersActivity : ComponentActivity() {
    /**
     * Created lazily on first access by viewModels(), scoped to this activity, so it outlives
     * configuration changes such as rotation.
     */
    val viewModel: TimeBasedRemindersViewModel by viewModels()

    /**
     * Starts false and is written only in onResume. MainView collects it to decide whether to show
     * the alarm warning, and runPermissionChecks reads its current value directly.
     */
    private val alarmPermissionGranted = MutableStateFlow(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Overrides only the background colour of the default Material colours, so the whole
        // screen uses the app's view background.
        setContent {
            MaterialTheme(
                colors = MaterialTheme.colors.copy(
                    background = colorResource(R.color.view_default_background)
                )
            ) {
                MainView()
            }
        }
    }

    /**
     * onResume also runs when the user comes back from the exact-alarm settings page, so a
     * permission granted there is picked up here without extra result handling.
     */
    override fun onResume() {
        super.onResume()

        // canScheduleExactAlarms exists only from Android 12 (S). On older versions the app needs
        // no user grant for exact alarms, so the flag is treated as granted.
        val isAlarmPermissionGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (applicationContext.getSystemService(ALARM_SERVICE) as AlarmManager).canScheduleExactAlarms()
        } else {
            true
        }

        // The lambda ignores the old value, so this is the same as assigning it. A changed value
        // recomposes MainView through collectAsState.
        alarmPermissionGranted.update { isAlarmPermissionGranted }
        // Runs on every resume, after the permission flag has been refreshed.
        viewModel.scheduleRemindersIfPossible()
    }

    @OptIn(ExperimentalPermissionsApi::class)
    @Composable
    fun MainView() {
        // Each new settings value emitted by the view model recomposes the screen, so switches,
        // times and checkboxes always reflect the latest stored state.
        val reminderSettings by viewModel.reminderSettings.collectAsState()
        val isAlarmPermissionGranted by alarmPermissionGranted.collectAsState()

        // The state is remembered across recompositions, and its status updates after the user
        // answers the system dialog, which hides the warning below once access is granted.
        val notificationPermissionState = rememberPermissionState(Manifest.permission.POST_NOTIFICATIONS)

        Scaffold(
            contentWindowInsets = WindowInsets.navigationBars,
            topBar = {
                Toolbar(
                    title = stringResource(R.string.app_name),
                    onNavigationClick = { finish() }
                )
            }
        ) { paddings ->
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(paddings)
                    .padding(horizontal = 16.dp, vertical = 32.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    stringResource(R.string.time_based_reminders_title),
                    modifier = Modifier.alpha(0.6f),
                    color = colorResource(R.color.text_dark),
                    fontSize = 13.sp
                )
                Text(
                    stringResource(R.string.time_based_reminders_description),
                    color = colorResource(R.color.text_dark),
                    fontSize = 16.sp
                )
                // The warning shows only while the reminderSettings flag remindersEnabled is on
                // and notifications are not granted. Tapping the red text launches the runtime
                // permission dialog again.
                if (reminderSettings.remindersEnabled && !notificationPermissionState.status.isGranted) {
                    Spacer(modifier = Modifier.height(4.dp))

                    Text(
                        stringResource(R.string.time_based_reminders_missing_permission_notifications),
                        modifier = Modifier.clickable {
                            notificationPermissionState.launchPermissionRequest()
                        },
                        color = colorResource(R.color.red),
                        fontSize = 16.sp
                    )
                }
                // Tapping this warning opens the system exact-alarm page. The result is not
                // returned here; it is read when onResume runs after the user comes back.
                if (reminderSettings.remindersEnabled && !isAlarmPermissionGranted) {
                    Spacer(modifier = Modifier.height(4.dp))

                    Text(
                        stringResource(R.string.time_based_reminders_missing_permission_reminders),
                        modifier = Modifier.clickable {
                            navigateToAlarmPermissionPage()
                        },
                        color = colorResource(R.color.red),
                        fontSize = 16.sp
                    )
                }
                Spacer(modifier = Modifier.height(40.dp))
                // Section headers use alpha 0.6 when their feature is on and 0.4 when it is off,
                // dimming the label together with the disabled rows below it.
                Text(
                    stringResource(R.string.time_based_clock_reminders),
                    modifier = Modifier.alpha(if (reminderSettings.clockRemindersEnabled) 0.6f else 0.4f),
                    color = colorResource(R.color.text_dark),
                    fontSize = 13.sp
                )
                Spacer(modifier = Modifier.height(4.dp))
                // Permission checks run only when the switch is turned on, and they run before the
                // view model is told about the change. Turning it off skips them.
                SettingButton.Switch(
                    name = stringResource(R.string.time_based_reminders_switch),
                    isChecked = reminderSettings.clockRemindersEnabled,
                    onToggle = {
                        if (it) {
                            runPermissionChecks(notificationPermissionState)
                        }
                        viewModel.toggleClockReminders(it)
                    }
                )
                Spacer(modifier = Modifier.height(4.dp))
                // The stored time is shown by placing it on today's date and formatting it as a
                // time string. The picker opens at the current value and passes the chosen hour
                // and minute to the view model. The row is enabled only while clock reminders are
                // on.
                SettingButton.Value(
                    name = stringResource(R.string.time_based_reminders_clock_in),
                    value = reminderSettings.clockInTime.toDateTimeToday().getTimeString(),
                    onClick = {
                        Dialogs.showTimePicker(this@TimeBasedRemindersActivity, reminderSettings.clockInTime) { hour, minute ->
                            viewModel.setClockInTime(hour, minute)
                        }
                    },
                    enabled = reminderSettings.clockRemindersEnabled
                )
                Spacer(modifier = Modifier.height(4.dp))
                // Same as the clock-in row, but it reads and writes the clock-out time.
                SettingButton.Value(
                    name = stringResource(R.string.time_based_reminders_clock_out),
                    value = reminderSettings.clockOutTime.toDateTimeToday().getTimeString(),
                    onClick = {
                        Dialogs.showTimePicker(this@TimeBasedRemindersActivity, reminderSettings.clockOutTime) { hour, minute ->
                            viewModel.setClockOutTime(hour, minute)
                        }
                    },
                    enabled = reminderSettings.clockRemindersEnabled
                )
                Spacer(modifier = Modifier.height(20.dp))
                Text(
                    stringResource(R.string.time_based_lunch_break_reminders),
                    modifier = Modifier.alpha(if (reminderSettings.lunchBreakRemindersEnabled) 0.6f else 0.4f),
                    color = colorResource(R.color.text_dark),
                    fontSize = 13.sp
                )
                Spacer(modifier = Modifier.height(4.dp))
                // Follows the same pattern as the clock switch: it requests permissions only when
                // turned on, then always forwards the new state.
                SettingButton.Switch(
                    name = stringResource(R.string.time_based_reminders_switch),
                    isChecked = reminderSettings.lunchBreakRemindersEnabled,
                    onToggle = {
                        if (it) {
                            runPermissionChecks(notificationPermissionState)
                        }
                        viewModel.toggleLunchBreakReminders(it)
                    }
                )
                Spacer(modifier = Modifier.height(4.dp))
                // Lunch-break start time. It is editable only while lunch-break reminders are on,
                // and the picker result goes to setLunchBreakStartTime.
                SettingButton.Value(
                    name = stringResource(R.string.time_based_lunch_break_reminder_start),
                    value = reminderSettings.lunchBreakStartTime.toDateTimeToday().getTimeString(),
                    onClick = {
                        Dialogs.showTimePicker(this@TimeBasedRemindersActivity, reminderSettings.lunchBreakStartTime) { hour, minute ->
                            viewModel.setLunchBreakStartTime(hour, minute)
                        }
                    },
                    enabled = reminderSettings.lunchBreakRemindersEnabled
                )
                Spacer(modifier = Modifier.height(4.dp))
                // Lunch-break end time, handled the same way as the start row.
                SettingButton.Value(
                    name = stringResource(R.string.time_based_lunch_break_reminder_end),
                    value = reminderSettings.lunchBreakEndTime.toDateTimeToday().getTimeString(),
                    onClick = {
                        Dialogs.showTimePicker(this@TimeBasedRemindersActivity, reminderSettings.lunchBreakEndTime) { hour, minute ->
                            viewModel.setLunchBreakEndTime(hour, minute)
                        }
                    },
                    enabled = reminderSettings.lunchBreakRemindersEnabled
                )
                Spacer(modifier = Modifier.height(20.dp))
                // The day header and all seven checkboxes depend on remindersEnabled. This is a
                // separate settings flag from the clock and lunch-break switches, not derived from
                // them in this class.
                Text(
                    stringResource(R.string.time_based_reminders_days),
                    modifier = Modifier.alpha(if (reminderSettings.remindersEnabled) 0.6f else 0.4f),
                    color = colorResource(R.color.text_dark),
                    fontSize = 13.sp
                )
                Spacer(modifier = Modifier.height(4.dp))
                // A checkbox is ticked when enabledDays contains the matching ReminderDay.
                // Toggling passes that day and the new checked state to updateReminderForDay. The
                // six rows below repeat this pattern for Tuesday through Sunday.
                SettingButton.CheckBox(
                    name = stringResource(R.string.day_monday),
                    isChecked = reminderSettings.enabledDays.contains(ReminderDay.Monday),
                    onToggle = {
                        viewModel.updateReminderForDay(ReminderDay.Monday, it)
                    },
                    enabled = reminderSettings.remindersEnabled
                )
                Spacer(modifier = Modifier.height(4.dp))
                SettingButton.CheckBox(
                    name = stringResource(R.string.day_tuesday),
                    isChecked = reminderSettings.enabledDays.contains(ReminderDay.Tuesday),
                    onToggle = {
                        viewModel.updateReminderForDay(ReminderDay.Tuesday, it)
                    },
                    enabled = reminderSettings.remindersEnabled
                )
                Spacer(modifier = Modifier.height(4.dp))
                SettingButton.CheckBox(
                    name = stringResource(R.string.day_wednesday),
                    isChecked = reminderSettings.enabledDays.contains(ReminderDay.Wednesday),
                    onToggle = {
                        viewModel.updateReminderForDay(ReminderDay.Wednesday, it)
                    },
                    enabled = reminderSettings.remindersEnabled
                )
                Spacer(modifier = Modifier.height(4.dp))
                SettingButton.CheckBox(
                    name = stringResource(R.string.day_thursday),
                    isChecked = reminderSettings.enabledDays.contains(ReminderDay.Thursday),
                    onToggle = {
                        viewModel.updateReminderForDay(ReminderDay.Thursday, it)
                    },
                    enabled = reminderSettings.remindersEnabled
                )
                Spacer(modifier = Modifier.height(4.dp))
                SettingButton.CheckBox(
                    name = stringResource(R.string.day_friday),
                    isChecked = reminderSettings.enabledDays.contains(ReminderDay.Friday),
                    onToggle = {
                        viewModel.updateReminderForDay(ReminderDay.Friday, it)
                    },
                    enabled = reminderSettings.remindersEnabled
                )
                Spacer(modifier = Modifier.height(4.dp))
                SettingButton.CheckBox(
                    name = stringResource(R.string.day_saturday),
                    isChecked = reminderSettings.enabledDays.contains(ReminderDay.Saturday),
                    onToggle = {
                        viewModel.updateReminderForDay(ReminderDay.Saturday, it)
                    },
                    enabled = reminderSettings.remindersEnabled
                )
                Spacer(modifier = Modifier.height(4.dp))
                SettingButton.CheckBox(
                    name = stringResource(R.string.day_sunday),
                    isChecked = reminderSettings.enabledDays.contains(ReminderDay.Sunday),
                    onToggle = {
                        viewModel.updateReminderForDay(ReminderDay.Sunday, it)
                    },
                    enabled = reminderSettings.remindersEnabled
                )
            }
        }
    }

    /**
     * Launches the notification request every time it is called, whatever the current status. It
     * opens the exact-alarm page only when the flag last set in onResume is false. Example: on
     * Android 11 that flag is set to true on resume, so only the notification request happens.
     */
    @OptIn(ExperimentalPermissionsApi::class)
    fun runPermissionChecks(notificationPermissionState: PermissionState) {
        notificationPermissionState.launchPermissionRequest()

        if (!alarmPermissionGranted.value) {
            navigateToAlarmPermissionPage()
        }
    }

    /**
     * The package URI points the settings screen at this app's own entry rather than a general
     * list, so the user can toggle the exact-alarm permission for this app directly.
     */
    fun navigateToAlarmPermissionPage() {
        startActivity(
            Intent(
                android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                Uri.parse("package:$packageName")
            )
        )
    }

    /**
     * Renders MainView inside the default Material theme, without the background override that
     * onCreate applies.
     */
    @OptIn(ExperimentalPermissionsApi::class)
    @Preview
    @Composable
    fun DefaultPreview() {
        MaterialTheme {
            MainView()
        }
    }
}
