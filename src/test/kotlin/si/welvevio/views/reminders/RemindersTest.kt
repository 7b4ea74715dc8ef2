/*
 * Tests time reminders, set as exact alarms, and location reminders, set as geofences, with
 * Robolectric shadows standing in for the alarm, notification and location services and an empty
 * compose rule finding the time screen's content. Each test starts a stub server and signs in; the
 * helpers cache a presence status in ClockStatusRepository, fire a chosen alarm or simulate a
 * move, then read and clear the single notification shown. Alarms are told apart by their pending
 * intent's integer extra "argIsClockIn", which holds the ReminderType's constant. The cases check
 * that a reminder notifies only when the cached status calls for it, that a fired alarm is set
 * again a week later, and that nothing shows while the app is in front.
 */
package si.welvevio.views.reminders

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.startup.InitializationProvider
import java.time.Duration
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import si.welvevio.AppScreens
import si.welvevio.R
import si.welvevio.TestSupport
import si.welvevio.data.ClockStatusRepository
import si.welvevio.data.TimeReminderSettingsRepository
import si.welvevio.geofencing.GeoFencingManager
import si.welvevio.models.api.GeoFenceLocation
import si.welvevio.models.api.PresenceStatus
import si.welvevio.models.api.PresenceStatus.ABSENT
import si.welvevio.models.api.PresenceStatus.CLOCKED_IN
import si.welvevio.models.api.PresenceStatus.NOT_CLOCKED_IN_YET
import si.welvevio.models.api.PresenceStatus.ON_ALL_DAY_ABSENCE
import si.welvevio.models.api.PresenceStatus.ON_BREAK
import si.welvevio.models.api.PresenceStatus.WORK_FROM_HOME
import si.welvevio.models.api.Status
import si.welvevio.views.reminders.locationReminders.LocationBasedRemindersActivity
import si.welvevio.views.reminders.locationReminders.LocationRemindersManager
import si.welvevio.views.reminders.timeBasedReminders.ReminderDay
import si.welvevio.views.reminders.timeBasedReminders.ReminderType
import si.welvevio.views.reminders.timeBasedReminders.TimeBasedRemindersActivity
import si.welvevio.views.reminders.timeBasedReminders.TimeBasedRemindersScheduler
import si.welvevio.views.reminders.timeBasedReminders.TimeReminderSettings
import si.welvevio.views.splash.SplashActivity
import si.welvevio.views.userProfile.UserProfileActivity
import stub.StubServer

/** Time-based reminders (exact alarms) and location reminders (geofences), signed in as the employee. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class RemindersTest {
    /**
     * Launches no activity of its own; the tests build their activities and the rule finds the
     * compose content in them.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use takes the shadow of the current AlarmManager.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private lateinit var server: StubServer

    // The stub's head office and a place 2 km away
    private val headOffice = GeoFenceLocation("geo-hq", "Head office area", 46.0569, 14.5058, 150.0, "cp-hq")
    /**
     * Differs from the head office only in latitude.
     */
    private val away = Location(LocationManager.GPS_PROVIDER).apply { latitude = 46.0749; longitude = 14.5058 }
    /**
     * The geofence's exact centre, so this point is always inside its 150 m radius.
     */
    private val atHeadOffice = Location(LocationManager.GPS_PROVIDER).apply { latitude = headOffice.lat; longitude = headOffice.lng }

    @Before
    fun setUp() {
        server = TestSupport.startServer()
        TestSupport.signIn()
    }

    @After
    fun tearDown() = server.stop()

    private fun cacheStatus(status: PresenceStatus?) {
        // A null status clears the cache; otherwise only the status value varies between cases.
        ClockStatusRepository().clockStatus =
            status?.let { Status("u-ana", "Ana", "", "Novak", it.value, null, null, null, null, true, null, null, null, null) }
    }

    /** The title of the one notification shown since the last call, or null. */
    private fun takeNotificationTitle(): String? {
        val notifications = app.getSystemService(NotificationManager::class.java)
        // singleOrNull gives null when no notification or more than one was shown.
        val title = shadowOf(notifications).allNotifications.singleOrNull()?.extras?.getString(Notification.EXTRA_TITLE)
        // Clearing all makes the next call see only notifications shown after this one.
        notifications.cancelAll()
        return title
    }

    private fun alarmFor(type: ReminderType) =
        alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.getIntExtra("argIsClockIn", -1) == type.constant }

    private fun fire(type: ReminderType) {
        alarms.fireAlarm(alarmFor(type))
        // Idling the main looper runs the receiver's work before the notification is read.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun moveTo(location: Location) {
        shadowOf(app.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(location).apply { time = System.currentTimeMillis() })
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The user answers "Allow" on the system's permission dialog that [activity] opened last. */
    private fun allow(activity: Activity, permission: String) {
        val names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        // The permission request shows up as an activity started for result; the assertion fails
        // if it asks for anything but this one permission.
        val dialog = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(listOf(permission), dialog.getStringArrayExtra(names)?.toList())
        // Granted before the result is delivered, so checks made in the result callback see it
        // granted.
        shadowOf(app).grantPermissions(permission)
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, Intent().putExtra(names, arrayOf(permission))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PackageManager.PERMISSION_GRANTED)))
    }

    @Test
    fun timeRemindersSetOnTheScreenAreSavedForTheUserAndSetAsExactAlarmsThatWakeTheDevice() {
        // Notifications are allowed in advance, so the only thing asked for is exact alarms.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val screen = Robolectric.buildActivity(TimeBasedRemindersActivity::class.java).setup()

        // Exact alarms can't be scheduled yet, so switching reminders on sends the user to the
        // system's exact-alarm settings page.
        compose.onAllNodes(isToggleable())[0].performClick()
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(app).nextStartedActivity.action)
        ShadowAlarmManager.setCanScheduleExactAlarms(true) // allowed on the settings page, then back
        // Pausing and resuming stands for the return from the settings page.
        screen.pause().resume()
        compose.onNodeWithText("Clock in").performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(7, 30)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Friday starts enabled, so this tap removes it and leaves Monday to Thursday.
        compose.onNodeWithText("Friday").performScrollTo().performClick()
        compose.waitForIdle()

        // Settings are stored per user id, so reading them back with the signed-in user's id finds
        // them.
        val saved = TimeReminderSettingsRepository(app, "u-ana").getTimeReminderSettings()!!
        assertTrue(saved.clockRemindersEnabled)
        assertEquals("07:30", saved.clockInTime.toString("HH:mm"))
        assertEquals(listOf(ReminderDay.Monday, ReminderDay.Tuesday, ReminderDay.Wednesday, ReminderDay.Thursday), saved.enabledDays.toList())
        val set = alarms.scheduledAlarms.map { DateTime(it.triggerAtMs) }
        // In the pattern, e is the day of the week with Monday as 1, so 4 days times the 07:30
        // clock in and the 16:00 clock out give 8 alarms.
        assertEquals((1..4).flatMap { listOf("$it 07:30", "$it 16:00") }.toSet(), set.map { it.toString("e HH:mm") }.toSet())
        // Each alarm falls on its next coming occurrence within a week.
        assertTrue(set.all { it.isAfterNow && it.isBefore(DateTime.now().plusWeeks(1)) })
        assertEquals(setOf(AlarmManager.RTC_WAKEUP), alarms.scheduledAlarms.map { it.type }.toSet())
    }

    @Test
    fun savedTimeRemindersAreSetAgainWhenTheAppStarts() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // Lunch break reminders on the default days; clock reminders are not enabled here.
        TimeReminderSettingsRepository(app, "u-ana").setTimeReminderSettings(TimeReminderSettings(lunchBreakRemindersEnabled = true))

        AppScreens.launch(SplashActivity::class.java)

        // 10 alarms: five default days times a lunch start and a lunch end.
        assertEquals(10, alarms.scheduledAlarms.size)
        assertEquals(setOf("11:00", "11:30"), alarms.scheduledAlarms.map { DateTime(it.triggerAtMs).toString("HH:mm") }.toSet())
    }

    @Test
    fun aReminderAlarmNotifiesOnlyWhenTheCachedStatusCallsForItAndSetsNextWeeksAlarm() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // One Monday alarm for each of the four reminder types.
        TimeBasedRemindersScheduler().updateScheduledReminders(TimeReminderSettings(clockRemindersEnabled = true,
            lunchBreakRemindersEnabled = true, enabledDays = mutableSetOf(ReminderDay.Monday)))
        // Each case is a cached status, the alarm to fire, and the title expected, or null for no
        // notification.
        val cases = listOf(
            Triple(null, ReminderType.ClockIn, "Clock in"),
            Triple(null, ReminderType.ClockOut, null),
            Triple(NOT_CLOCKED_IN_YET, ReminderType.ClockIn, "Clock in"),
            Triple(CLOCKED_IN, ReminderType.ClockIn, null),
            Triple(CLOCKED_IN, ReminderType.ClockOut, "Clock out"),
            Triple(WORK_FROM_HOME, ReminderType.LunchBreakStart, "Lunch break start"),
            Triple(ON_BREAK, ReminderType.LunchBreakStart, null),
            Triple(ON_BREAK, ReminderType.LunchBreakEnd, "Lunch break end"),
            Triple(CLOCKED_IN, ReminderType.LunchBreakEnd, null),
            Triple(ABSENT, ReminderType.ClockIn, null),
            Triple(ON_ALL_DAY_ABSENCE, ReminderType.ClockIn, null),
        )
        for ((status, type, title) in cases) {
            cacheStatus(status)
            // Read before firing, since firing replaces this alarm.
            val due = DateTime(alarmFor(type).triggerAtMs)

            fire(type)

            assertEquals("$status $type", title, takeNotificationTitle())
            // Whether or not it notified, the fired alarm is replaced by one exactly a week later.
            assertEquals(due.plusWeeks(1), DateTime(alarmFor(type).triggerAtMs))
        }
    }

    @Test
    fun locationRemindersAskForPermissionsThenWatchTheClockingPointsUntilSwitchedOff() {
        // Foreground location is already granted, so the switch asks only for notifications and
        // background location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The device starts inside the geofence, which is what produces the clock-in notification
        // once watching begins.
        moveTo(atHeadOffice)
        val screen = Robolectric.buildActivity(LocationBasedRemindersActivity::class.java).setup().get()
        val switch = screen.findViewById<CompoundButton>(R.id.geoNotificationsSwitch)

        switch.performClick()
        allow(screen, Manifest.permission.POST_NOTIFICATIONS)
        // The dialog shown before the background location request must be accepted for that
        // request to follow.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveButton).performClick()
        allow(screen, Manifest.permission.ACCESS_BACKGROUND_LOCATION)

        // Waits up to 15000 ms for the first notification.
        assertTrue(TestSupport.idleUntil(15000) { shadowOf(app.getSystemService(NotificationManager::class.java)).size() > 0 })
        assertEquals("Clock in", takeNotificationTitle())
        switch.performClick()
        // Counted after switching off, so any geofence broadcast from the moves below would raise
        // it.
        val geofenceEvents = shadowOf(app).broadcastIntents.size
        moveTo(away)
        moveTo(atHeadOffice)
        // Leaving and re-entering sends no broadcast, so the geofences were removed.
        assertEquals(geofenceEvents, shadowOf(app).broadcastIntents.size)
        assertFalse(LocationRemindersManager.geoNotificationsEnabled(app))
    }

    @Test
    fun onAFreshInstallLocationRemindersAskForForegroundLocationBeforeBackground() {
        val screen = Robolectric.buildActivity(LocationBasedRemindersActivity::class.java).setup().get()

        // Nothing is granted on this install, so every permission is asked for in turn.
        screen.findViewById<CompoundButton>(R.id.geoNotificationsSwitch).performClick()
        allow(screen, Manifest.permission.POST_NOTIFICATIONS)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveButton).performClick()
        // Foreground location is requested alone, and background location only after its dialog,
        // since allow asserts a single permission per request.
        allow(screen, Manifest.permission.ACCESS_FINE_LOCATION)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveButton).performClick()
        allow(screen, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }

    @Test
    fun aGeofenceTransitionNotifiesOnlyWhenTheCachedStatusCallsForIt() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        LocationRemindersManager.setGeoNotificationsEnabled(app, true)
        // Starting outside makes the first move below an entry.
        moveTo(away)
        GeoFencingManager.startBackgroundGeoFencing(app, listOf(headOffice))
        // The places alternate in and out, so every move is a geofence transition; the status
        // decides whether it notifies.
        val cases = listOf(
            Triple(null, atHeadOffice, "Clock in"),
            Triple(null, away, "Clock out"),
            Triple(NOT_CLOCKED_IN_YET, atHeadOffice, "Clock in"),
            Triple(NOT_CLOCKED_IN_YET, away, null),
            Triple(CLOCKED_IN, atHeadOffice, null),
            Triple(ON_BREAK, away, "Clock out"),
        )
        for ((status, place, title) in cases) {
            cacheStatus(status)
            moveTo(place)
            assertEquals("$status at ${place.latitude}", title, takeNotificationTitle())
        }
        // Switched off with a status that did notify on entry, so a silent entry shows the setting
        // is respected.
        LocationRemindersManager.setGeoNotificationsEnabled(app, false)
        cacheStatus(null)
        moveTo(atHeadOffice)
        assertNull(takeNotificationTitle())
    }

    @Test
    fun noReminderIsShownWhileTheAppIsInFront() {
        // The device starts the app's start-up provider (Robolectric doesn't), so ProcessLifecycleOwner follows the activities
        Robolectric.setupContentProvider(InitializationProvider::class.java, "si.welvevio.androidx-startup")
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        LocationRemindersManager.setGeoNotificationsEnabled(app, true)
        TimeBasedRemindersScheduler().updateScheduledReminders(TimeReminderSettings(clockRemindersEnabled = true, enabledDays = mutableSetOf(ReminderDay.Monday)))
        moveTo(away)
        GeoFencingManager.startBackgroundGeoFencing(app, listOf(headOffice))
        // An activity in front means the app counts as in the foreground.
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java).setup()

        fire(ReminderType.ClockIn)
        moveTo(atHeadOffice)
        // Neither the alarm nor the entry notifies while the activity is shown.
        assertNull(takeNotificationTitle())

        profile.pause().stop() // the user leaves the app
        // ProcessLifecycleOwner reports the stop only after a short delay, so the clock is run
        // past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The first firing set next week's alarm, which alarmFor now finds.
        fire(ReminderType.ClockIn)
        assertEquals("Clock in", takeNotificationTitle())
        moveTo(away)
        // Moving away is an exit from the geofence, which now notifies.
        assertEquals("Clock out", takeNotificationTitle())
    }
}
