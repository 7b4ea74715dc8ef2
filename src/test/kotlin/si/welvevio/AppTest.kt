/*
 * Checks the migration that App.onCreate runs for a signed-in user. Reminder settings kept in the
 * shared "login" preferences are read, written in the new form to the repository of user u-ana,
 * and removed from "login". The @Before saves u-ana, whose id also names the per-user preferences
 * file the tests read back. Each test seeds "login" with commit, so the values are stored before
 * onCreate is called by hand.
 */
package si.welvevio

import android.content.Context
import org.joda.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import si.welvevio.data.TimeReminderSettingsRepository
import si.welvevio.helpers.LoginManager
import si.welvevio.helpers.gson
import si.welvevio.models.api.User
import si.welvevio.views.reminders.locationReminders.LocationRemindersManager
import si.welvevio.views.reminders.timeBasedReminders.ReminderDay
import si.welvevio.views.reminders.timeBasedReminders.TimeReminderSettings_OLD

/** App's start with a signed-in user: settings kept by older versions move to the user's own file. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication() as App
    private val login = app.getSharedPreferences("login", Context.MODE_PRIVATE)
    private val userPreferences = app.getSharedPreferences("u-ana", Context.MODE_PRIVATE)

    @Before
    fun signIn() {
        LoginManager.saveUser(User("u-ana", "Ana", "Novak", null, null, emptyList()))
    }

    @Test
    fun oldReminderSettingsMoveToTheUserInTheNewForm() {
        // Tuesday is off and Saturday is on, so the expected days are Monday, Wednesday to Friday,
        // and Saturday; Sunday is not set here and stays out.
        val old = TimeReminderSettings_OLD(isEnabled = true, clockInTime = LocalTime(7, 30), clockOutTime = LocalTime(15, 0),
            tuesdayEnabled = false, saturdayEnabled = true)
        // The old geo-notification flag is stored next to the reminder JSON so that both old keys
        // are migrated together.
        login.edit().putString("spReminderSettings", gson.toJson(old)).putBoolean("geoNotificationsEnabled", true).commit()

        app.onCreate()

        val settings = TimeReminderSettingsRepository(app, "u-ana").getTimeReminderSettings()!!
        assertTrue(settings.clockRemindersEnabled)
        assertEquals(LocalTime(7, 30), settings.clockInTime)
        assertEquals(LocalTime(15, 0), settings.clockOutTime)
        assertEquals(listOf(ReminderDay.Monday, ReminderDay.Wednesday, ReminderDay.Thursday, ReminderDay.Friday, ReminderDay.Saturday),
            settings.enabledDays.toList())
        // The geo flag is now read through LocationRemindersManager, and the next two asserts
        // check that neither old key remains in "login" and that the user's file has no copy of
        // the old key.
        assertTrue(LocationRemindersManager.geoNotificationsEnabled(app))
        assertFalse(login.contains("spReminderSettings") || login.contains("geoNotificationsEnabled"))
        assertFalse(userPreferences.contains("spReminderSettings"))
    }

    @Test
    fun oldReminderSettingsThatCannotBeReadAreKeptForTheNextStart() {
        // Text that gson cannot parse, which the migration must not lose.
        login.edit().putString("spReminderSettings", "not json").commit()

        app.onCreate()

        // The unreadable text is copied unchanged under the old key into the user's file, while
        // the repository reports that there are no settings.
        assertEquals("not json", userPreferences.getString("spReminderSettings", null))
        assertNull(TimeReminderSettingsRepository(app, "u-ana").getTimeReminderSettings())
    }
}
