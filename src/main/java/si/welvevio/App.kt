/*
 * Sets up process-wide services when the application starts and exposes the application context
 * and a foreground check to the rest of the app. onCreate stores the context first, initialises
 * date handling and tracking, tags crash reports with the signed-in user's id, registers a beacon
 * layout and turns off scheduled scan jobs. It then moves per-user settings out of the shared
 * "device" and "login" preference files into a file named after the user id. Finally it converts
 * the stored reminder JSON from the old per-weekday flags into the new settings object under a
 * separate key.
 */
package si.welvevio

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.google.firebase.crashlytics.FirebaseCrashlytics
import net.danlew.android.joda.JodaTimeAndroid
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import si.welvevio.helpers.LoginManager
import si.welvevio.helpers.Tracking
import si.welvevio.helpers.gson
import si.welvevio.views.reminders.timeBasedReminders.ReminderDay
import si.welvevio.views.reminders.timeBasedReminders.TimeReminderSettings
import si.welvevio.views.reminders.timeBasedReminders.TimeReminderSettings_OLD

class App : MultiDexApplication(), LifecycleObserver
{
	override fun onCreate()
	{
		super.onCreate()

		// Stored before any other setup runs; reading the lateinit appContext before this line
		// throws.
		appContext = applicationContext

		JodaTimeAndroid.init(this)

		Tracking.initialize(applicationContext)
		Tracking.updateUserIdentityAndGroup(applicationContext)

		// With no signed-in user or no id, crash reports carry no user id.
		with(LoginManager.currentUser) {
			if (this == null) return@with

			val userId = id

			if (userId != null) {
				FirebaseCrashlytics.getInstance().setUserId(userId)
			}
		}

		val beaconManager = BeaconManager.getInstanceForApplication(applicationContext)

		beaconManager.beaconParsers.add(
			BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24")
		)
		beaconManager.setEnableScheduledScanJobs(false)

		// Migrate preferences if necessary
		with(LoginManager.currentUser) {
			if (this == null) return@with

			val userId = id ?: return@with

			val userPreferences = applicationContext.getSharedPreferences(userId, Context.MODE_PRIVATE)
			val devicePreferences = applicationContext.getSharedPreferences("device", Context.MODE_PRIVATE)
			val loginPreferences = applicationContext.getSharedPreferences("login", Context.MODE_PRIVATE)

			// Each key is written to the per-user file before it is removed from the shared file,
			// so a later start finds it gone and skips the copy; commit writes synchronously.
			if (devicePreferences.contains("Administration_ShowOnboarding")) {
				userPreferences.edit().putBoolean(
					"Administration_ShowOnboarding",
					devicePreferences.getBoolean("Administration_ShowOnboarding", false)
				).commit()

				devicePreferences.edit().remove("Administration_ShowOnboarding").commit()
			}

			if (loginPreferences.contains("spReminderSettings")) {
				userPreferences.edit().putString(
					"spReminderSettings",
					loginPreferences.getString("spReminderSettings", null)
				).commit()

				loginPreferences.edit().remove("spReminderSettings").commit()
			}

			if (loginPreferences.contains("geoNotificationsEnabled")) {
				userPreferences.edit().putBoolean(
					"geoNotificationsEnabled",
					loginPreferences.getBoolean("geoNotificationsEnabled", false)
				).commit()

				loginPreferences.edit().remove("geoNotificationsEnabled").commit()
			}

			val userPrefs = applicationContext.getSharedPreferences(userId, Context.MODE_PRIVATE)
			val remindersJson = userPrefs.getString("spReminderSettings", null)

			// Nothing to convert when no old reminder JSON exists, which is also the case after an
			// earlier successful migration removed it.
			if (remindersJson == null) return@with

			try {
				val oldReminders =
					gson.fromJson<TimeReminderSettings_OLD>(
						remindersJson,
						TimeReminderSettings_OLD::class.java
					)

				// LinkedHashSet keeps the days in the order they are added, so old flags for
				// Monday and Friday give {Monday, Friday}.
				val enabledDays: MutableSet<ReminderDay> = LinkedHashSet<ReminderDay>()

				if (oldReminders.mondayEnabled) enabledDays.add(ReminderDay.Monday)
				if (oldReminders.tuesdayEnabled) enabledDays.add(ReminderDay.Tuesday)
				if (oldReminders.wednesdayEnabled) enabledDays.add(ReminderDay.Wednesday)
				if (oldReminders.thursdayEnabled) enabledDays.add(ReminderDay.Thursday)
				if (oldReminders.fridayEnabled) enabledDays.add(ReminderDay.Friday)
				if (oldReminders.saturdayEnabled) enabledDays.add(ReminderDay.Saturday)
				if (oldReminders.sundayEnabled) enabledDays.add(ReminderDay.Sunday)

				val newReminders = TimeReminderSettings().apply {
					// Map old reminders to new ones
					clockRemindersEnabled = oldReminders.isEnabled
					clockInTime = oldReminders.clockInTime
					clockOutTime = oldReminders.clockOutTime
					this.enabledDays = enabledDays
				}

				userPrefs.edit().putString("spReminderSettings_v2", gson.toJson(newReminders))
					.apply()

				// The old key goes only after the new value is written; if parsing throws, the old
				// JSON stays and conversion is tried again on the next start.
				userPrefs.edit().remove("spReminderSettings").commit()
			}
			catch (e: Exception) {
				// Migration failures are ignored
			}
		}
	}


	companion object
	{
		lateinit var appContext: Context
			private set


		// True only in STARTED or RESUMED; once the app is in the background the process lifecycle
		// drops to CREATED and this returns false.
		fun isAppOpened() : Boolean
		{
			val appState = ProcessLifecycleOwner.get().lifecycle.currentState
			return appState == Lifecycle.State.STARTED || appState == Lifecycle.State.RESUMED
		}
	}
}
