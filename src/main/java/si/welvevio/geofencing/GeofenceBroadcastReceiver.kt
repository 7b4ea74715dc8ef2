/*
 * Receives geofence transition broadcasts from Play services and decides whether to remind the
 * user with a local notification. It parses the event from the intent, reads the stored clock
 * status from ClockStatusRepository and compares that status with the transition type. A
 * notification is posted only when geo notifications are enabled in LocationRemindersManager and
 * the app is not open. Every path that ends without a notification writes a debug log line.
 */
package si.welvevio.geofencing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent
import si.welvevio.App
import si.welvevio.R
import si.welvevio.data.ClockStatusRepository
import si.welvevio.helpers.Notifications
import si.welvevio.views.reminders.locationReminders.LocationRemindersManager

class GeofenceBroadcastReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "GeoFenceReceiver"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(TAG, "GeoFence event received")

        // The parameters are nullable in this override, so a missing context or intent ends the
        // call quietly.
        if (context == null) return
        if (intent == null) return

        val geofencingEvent = GeofencingEvent.fromIntent(intent)
        // An event with an error is logged and dropped: its transition is not valid.
        if (geofencingEvent.hasError()) {
            val errorCode: String = GeofenceStatusCodes.getStatusCodeString(geofencingEvent.errorCode)
            Log.d(TAG, errorCode)
            return
        }

        val transition = geofencingEvent.geofenceTransition
        val triggeredGeofences = geofencingEvent.triggeringGeofences

        val clockStatusRepository = ClockStatusRepository()
        // A missing stored status leaves clockedIn null, which makes any transition notify.
        // Otherwise the reminder follows the status: clocked in and EXIT gives true, and clocked
        // out with ENTER or DWELL gives true. Clocked in with ENTER gives false.
        val localClockStatus = clockStatusRepository.clockStatus

        // Determine if user is clocked in
        val clockedIn = localClockStatus?.status?.isClockedIn

        // Determine if notification should be shown
        val showLocalNotification =
            if (clockedIn == null) true
            else if (clockedIn && transition == Geofence.GEOFENCE_TRANSITION_EXIT) true
            else if (!clockedIn && transition == Geofence.GEOFENCE_TRANSITION_ENTER) true
            else !clockedIn && transition == Geofence.GEOFENCE_TRANSITION_DWELL

        Log.d(TAG, "Is user clocked in: $clockedIn; Transition type: $transition; Is app opened: ${App.isAppOpened()}")

        // Sending notification
        if (LocationRemindersManager.geoNotificationsEnabled(context) && showLocalNotification && !App.isAppOpened()) {
            Log.d(TAG, "Showing GeoFence notification")

            // Only EXIT gets the exit title, so ENTER and DWELL both use the enter title.
            val notificationTitle = if (transition == Geofence.GEOFENCE_TRANSITION_EXIT)
                context.getString(R.string.geofence_notification_title_exit)
            else
                context.getString(R.string.geofence_notification_title_enter)

            // The body string is a format pattern whose placeholder receives the app name.
            val messageText = String.format(
                context.getString(R.string.geofence_notification_body),
                context.getString(R.string.app_name)
            )

            Notifications.notify(context, notificationTitle, messageText, 1100111)
        } else {
            Log.d(TAG, "GeoFence notification conditions not met")
        }
    }

}
