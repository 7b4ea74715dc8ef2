/*
 * Runs a settings screen whose single switch turns location-based reminders on or off. Switching
 * on saves the flag, then asks for missing permissions one at a time, notifications first and then
 * location. Each granted result checks again, and geofencing starts only once nothing is missing.
 * It starts by loading clocking points and fencing all their locations. Switching off removes the
 * geofences, and the view binding lives only between onCreate and onDestroy.
 */
package si.welvevio.views.reminders.locationReminders

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import si.welvevio.R
import si.welvevio.data.ClockingPointsRepository
import si.welvevio.databinding.ActivityLocationRemindersBinding
import si.welvevio.geofencing.GeoFencingManager
import si.welvevio.helpers.Dialogs
import si.welvevio.helpers.Tracking
import si.welvevio.models.api.GeoFenceLocation

class LocationBasedRemindersActivity: AppCompatActivity() {

    /**
     * Throws if read before inflation in onCreate or after onDestroy has cleared the field.
     */
    private val binding get() = _binding!!
    private var _binding: ActivityLocationRemindersBinding? = null
    private lateinit var locationPermissionRequest: ActivityResultLauncher<String>
    private lateinit var notificationsPermissionRequest: ActivityResultLauncher<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        _binding = ActivityLocationRemindersBinding.inflate(layoutInflater)
        setContentView(binding.root)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Launchers must be registered before the activity is started, so this runs during
        // onCreate.
        initPermissionRequests()
        binding.toolbar.setTitleCentered(true)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initSettingViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun initSettingViews() {
        // The saved value is applied before the listener is attached, so restoring it does not
        // count as a user toggle.
        binding.geoNotificationsSwitch.isChecked = LocationRemindersManager.geoNotificationsEnabled(applicationContext)
        binding.geoNotificationsSwitch.setOnCheckedChangeListener { _, isChecked ->
            geoNotificationSettingChanged(isChecked)
        }
    }

    private fun initPermissionRequests() {
        // A grant re-runs the check. If another request was launched, the chain waits for that
        // result. A denial ends the chain silently, and the switch stays saved as enabled.
        this.locationPermissionRequest = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (isGranted && !requestNeededPermissions()) {
                setupGeoNotifications()
            }
        }
        this.notificationsPermissionRequest = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (isGranted && !requestNeededPermissions())
                setupGeoNotifications()
        }
    }

    private fun geoNotificationSettingChanged(isChecked: Boolean) {
        // The flag is written before any permission check, so it stays true even if the user later
        // denies a prompt.
        LocationRemindersManager.setGeoNotificationsEnabled(applicationContext, isChecked)
        if (isChecked) {
            if (!requestNeededPermissions())
                setupGeoNotifications()
        } else {
            // Disabling needs no permissions, so geofences are removed right away.
            GeoFencingManager.removeGeoFences(this)
        }
        Tracking.trackUserEvent("mobile_location_reminder_enabled_or_disabled", isChecked)
    }

    private fun setupGeoNotifications() {
        lifecycleScope.launch {
            // Each emission of the flow rebuilds the list and restarts geofencing, and collection
            // stops when the activity's lifecycle ends. For example, two clocking points with 2
            // and 3 geoLocations give one list of 5 locations.
            ClockingPointsRepository().getClockingPoints().collect { response ->
                val allLocations = mutableListOf<GeoFenceLocation>()

                response.forEach { allLocations.addAll(it.geoLocations) }
                GeoFencingManager.startBackgroundGeoFencing(this@LocationBasedRemindersActivity, allLocations)
            }
        }
    }

    // Returns true when a permission request was started, false when everything is already granted
    private fun requestNeededPermissions(): Boolean {
        val notificationPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        // From API 29 on, background location is the permission that counts, while older versions
        // need only fine location.
        val locationPermissionGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        }

        // Only one request is launched per call. Its result callback calls this method again to
        // reach the next missing permission.
        if (!notificationPermissionGranted) {
            requestNotificationPermission()
            return true
        }

        if (!locationPermissionGranted) {
            requestLocationPermission()
            return true
        }
        return false
    }

    private fun requestLocationPermission() {
        // Only API 29+ prompts, and only after the user confirms the explanatory dialog; below
        // that, nothing is requested. Background location is granted only on top of foreground
        // location, so that is asked for first and its result comes back here for the other.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Dialogs.showAlertDialog(this, getString(R.string.settings_missing_location_warning_title), getString(R.string.settings_missing_location_warning_description)) {
                val foregroundGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                locationPermissionRequest.launch(if (foregroundGranted) Manifest.permission.ACCESS_BACKGROUND_LOCATION else Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }
    }

    private fun requestNotificationPermission() {
        // The result is handled by the callback registered in initPermissionRequests.
        notificationsPermissionRequest.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
}
