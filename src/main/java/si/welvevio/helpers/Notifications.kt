/*
 * Posts a reminder notification: it makes sure the reminders channel exists, builds a tap action
 * that opens the app's launch activity, and posts under the caller's id. The channel is created on
 * every call, because nothing here remembers whether it already exists.
 */
package si.welvevio.helpers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import si.welvevio.R

/**
 * Reminder notifications (geofence and time-based) on one channel. Callers check the
 * POST_NOTIFICATIONS permission first. Tapping a notification opens the app.
 */
object Notifications {
    private const val CHANNEL_ID = "reminders"

    @android.annotation.SuppressLint("MissingPermission")
    fun notify(context: Context, title: String, text: String, id: Int) {
        // Channels exist only from Android O onward. On older versions the channel id given to the
        // builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.notification_channel_reminders),
                NotificationManager.IMPORTANCE_HIGH
            )
            // Creating a channel that already exists does not reset the importance the user chose.
            // A null service means the channel is simply not created.
            context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        }

        // If the package has no launch intent, openApp is null and the notification has no tap
        // action.
        val openApp = context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            // Request code 0 with the same launch intent gives the same PendingIntent on every
            // call. FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
            PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE)
        }

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(openApp)
            .setAutoCancel(true)
            .build()

        // Posting again with an id already shown replaces that notification instead of adding a
        // second one.
        NotificationManagerCompat.from(context).notify(id, notification)
    }
}
