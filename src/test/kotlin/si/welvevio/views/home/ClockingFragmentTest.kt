/*
 * Drives Home's clocking screen end to end under Robolectric against a stub server, optionally on
 * stub data rewritten for one test. start writes a changed copy of the stub JSON when given a seed
 * and points the stub.data property at it. It then starts the server, signs in, launches from the
 * splash screen and waits for the grid's buttons. The After step stops the server and clears the
 * property, so the next test reads the default data. Location tests start through
 * startWithLocation, then feed GPS fixes to the shadow LocationManager and beacon results straight
 * to the BeaconManager's ranging notifiers; checks read the grid as title and enabled pairs, text
 * views, and the server's status.
 */
package si.welvevio.views.home

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.time.Duration
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Region
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import si.welvevio.AppScreens
import si.welvevio.R
import si.welvevio.TestSupport
import si.welvevio.models.api.Status
import si.welvevio.network.RestClient
import si.welvevio.views.common.bottomSheet.BottomSheetItem
import si.welvevio.views.splash.SplashActivity
import stub.StubServer

/** Home (issue 8): the app started as a signed-in user against the stub server, which opens on the Home tab. */
@RunWith(RobolectricTestRunner::class)
class ClockingFragmentTest {
    /**
     * An empty rule, because start launches the activities itself. The rule only finds, clicks and
     * types into Compose nodes and waits for Compose to go idle.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * The Robolectric application, used for permissions, preferences, location and beacons alike.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Its shadow lets the tests turn location on and inject fixes.
     */
    private val locationManager = app.getSystemService(LocationManager::class.java)
    /**
     * Null until start runs, so the After step skips stopping when a test never started a server.
     */
    private var server: StubServer? = null

    @After
    fun stopServer() {
        server?.stop()
        // Cleared after each test so one test's seed file never carries over into the next.
        System.clearProperty("stub.data")
    }

    @Test
    fun homeShowsGreetingStatusButtonsLastEventAndBalance() {
        val home = start("ana", "ana123")

        assertTrue(AppScreens.texts(home).any { it.endsWith(", Ana") })
        // Titles and enabled flags in grid order. With the default data only Arrival and More are
        // enabled, in line with the Departure status checked next.
        assertEquals(listOf("Arrival" to true, "Departure" to false, "Lunch break" to false, "More" to true), buttons(home))
        assertEquals("Departure", text(home, R.id.statusDefinitionTextView))
        // Waits for the balance to load. The pattern accepts an optional minus, any number of hour
        // digits and two minute digits, such as -1:05 or 12:30.
        assertTrue(TestSupport.idleUntil { text(home, R.id.runningBalanceTextView).matches(Regex("-?\\d+:\\d\\d")) })
        assertEquals("Running balance", text(home, R.id.runningBalanceTitleTextView))
        // The panel must settle at a y of zero, its shown position.
        assertTrue(TestSupport.idleUntil { home.findViewById<View>(R.id.presenceView).y == 0f })
    }

    @Test
    fun overtimeSettingTitlesThePanelAndBalancesOffHideIt() {
        val home = start("ana", "ana123") { data ->
            data.getAsJsonArray("SystemSettings").map { it.asJsonObject }.forEach {
                // The system setting of Type 15 is set to false and the one of Type 17 to 1, and
                // the test expects exactly these two values to give the overtime titles and the
                // hidden panel.
                if (it["Type"].asInt == 15) it.addProperty("Value", "false")
                if (it["Type"].asInt == 17) it.addProperty("Value", "1")
            }
        }

        assertTrue(TestSupport.idleUntil { text(home, R.id.runningBalanceTitleTextView) == "Running overtime" })
        assertEquals("Daily overtime", text(home, R.id.dailyBalanceTitleTextView))
        // A never-true condition lets the app run for the whole limit, so any late movement or
        // loading has happened before the checks below.
        TestSupport.idleUntil(1000) { false }
        // The panel is moved up out of sight, its balances not loaded.
        assertTrue(home.findViewById<View>(R.id.presenceView).y < 0)
        assertEquals("", text(home, R.id.runningBalanceTextView))
    }

    @Test
    fun clockInPostsTheEventAndUndoRemovesIt() {
        val home = start("ana", "ana123")

        tap(home, "Arrival")
        // Undo appears in the snackbar once the event is posted, and only then is the server read.
        assertTrue(TestSupport.idleUntil { AppScreens.texts(home).contains("Undo") })
        assertEquals("Arrival", serverStatus().clockingDefinitionName)
        assertTrue(TestSupport.idleUntil { text(home, R.id.statusDefinitionTextView) == "Arrival" })
        // After Arrival the buttons swap: Arrival turns off, while Departure and Lunch break turn
        // on.
        assertEquals(listOf("Arrival" to false, "Departure" to true, "Lunch break" to true), buttons(home).take(3))

        // The snackbar's action comes from Material's own R, not the app's.
        home.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        assertTrue(TestSupport.idleUntil { text(home, R.id.statusDefinitionTextView) == "Departure" })
        // Undo must reach the server too, leaving Departure as the latest event there.
        assertEquals("Departure", serverStatus().clockingDefinitionName)
        assertEquals(true, buttons(home).toMap()["Arrival"])
    }

    @Test
    fun aClockingTheServerRefusesShowsTheErrorDialog() {
        val home = start("ana", "ana123")
        // An Arrival for the same user, posted straight through the API as if from another device,
        // so that the app's own Arrival comes second in a row.
        val otherDevice = JsonObject().apply {
            addProperty("UserId", "u-ana")
            addProperty("ClockingDefinitionId", "cd-arrival")
            addProperty("Origin", 1)
        }
        assertTrue(RestClient.api.createClockEvent(otherDevice).execute().isSuccessful)

        // The grid still shows the status from before that post, so the tap is allowed on screen
        // and refused by the server.
        tap(home, "Arrival")

        assertTrue(TestSupport.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        // The dialog is a view dialog, so its texts are read from its window rather than through
        // Compose.
        val dialog = AppScreens.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(dialog.containsAll(listOf("Oops", "Arrival is not possible in your current status.")))
    }

    @Test
    fun starredActionStandsOnTheGridAcrossStarts() {
        val home = start("ana", "ana123")

        tap(home, "More")
        // With the default data the sheet has no search field; the next test adds actions until
        // one appears.
        compose.onNode(hasSetTextAction()).assertDoesNotExist()
        compose.onNodeWithText("Business trip").assertExists()
        compose.onNodeWithText("Private exit").assertExists()
        // Searched in the unmerged tree so the star icon and its sibling text are separate nodes,
        // and only the star next to Work from home matches.
        compose.onNode(hasContentDescription("Favorite button") and hasAnySibling(hasText("Work from home")), useUnmergedTree = true).performClick()
        assertTrue(TestSupport.idleUntil { buttons(home).any { it.first == "Work from home" } })

        // Launching the splash screen again stands for a fresh start. The starred action must come
        // back, placed before More.
        val again = AppScreens.launch(SplashActivity::class.java)
        assertTrue(TestSupport.idleUntil { buttons(again).isNotEmpty() })
        assertEquals(listOf("Arrival", "Departure", "Lunch break", "Work from home", "More"), buttons(again).map { it.first })
    }

    @Test
    fun theSheetIsSearchableWithMoreThanFiveActionsAndEachStarStaysWithItsAction() {
        val home = start("ana", "ana123") { data ->
            val definitions = data.getAsJsonArray("ClockingDefinitions")
            // Three copies of the definition at index 3, each with a new Id and Name, bring the
            // sheet past five actions, which brings in the search field.
            listOf("Field work", "Training", "Doctor visit").forEachIndexed { index, name ->
                definitions.add(definitions[3].deepCopy().asJsonObject.apply {
                    addProperty("Id", "cd-extra-$index")
                    addProperty("Name", name)
                })
            }
        }

        tap(home, "More")
        // Stars the first row before filtering, so the test can show the stars follow their
        // actions and not their positions in the list.
        compose.onAllNodes(hasContentDescription("Favorite button"), useUnmergedTree = true)[0].performClick() // stars the first row
        // Typing home filters the list down to Work from home.
        compose.onNode(hasSetTextAction()).performTextInput("home")

        compose.onNodeWithText("Work from home").assertExists()
        compose.onNodeWithText("Business trip").assertDoesNotExist()
        compose.onNodeWithText("Training").assertDoesNotExist()
        // Now first in the list, its star is still empty: a tap stars it.
        compose.onNode(hasContentDescription("Favorite button") and hasAnySibling(hasText("Work from home")), useUnmergedTree = true).performClick()
        // Only the action whose star was tapped after filtering joins the grid.
        assertTrue(TestSupport.idleUntil { buttons(home).any { it.first == "Work from home" } })
    }

    @Test
    fun insideTheGeofenceTheButtonsAreOnAndOutsideOff() {
        // For this user the buttons follow the location: before any fix the indicator is searching
        // and every button is off.
        val home = startWithLocation("nina", "nina123")
        assertEquals("Searching for location", indicator(home))
        assertFalse(buttons(home).any { it.second })

        // A fix inside the geofence that the indicator then names.
        moveTo(46.0569, 14.5058)
        assertEquals("Head office Ljubljana", indicator(home))
        assertEquals(true, buttons(home).toMap()["Arrival"])

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        // Latitude moves about 0.14 degrees north, from 46.0569 to 46.2, out of the geofence. The
        // indicator then reports nothing found and Arrival is off.
        moveTo(46.2, 14.5058)
        assertEquals("Clocking location not found", indicator(home))
        assertEquals(false, buttons(home).toMap()["Arrival"])
        // A tap on the disabled button still answers with a message that the user is not at an
        // approved location.
        tap(home, "Arrival")
        assertTrue(TestSupport.idleUntil { AppScreens.texts(home).contains("You are not at an approved location") })
    }

    @Test
    fun withNothingRequiredTheHiddenIndicatorShowsThePointFound() {
        val home = startWithLocation("ana", "ana123")
        // For this user no location is required, so the indicator stays hidden until a point is
        // found.
        assertEquals(View.GONE, home.findViewById<View>(R.id.geoFenceIndicator).visibility)

        moveTo(46.0569, 14.5058)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.geoFenceIndicator).visibility)
        assertEquals("Head office Ljubljana", indicator(home))
    }

    @Test
    fun anAddressLookedUpForAFixDoesNotOverwriteThePointFoundMeanwhile() {
        val home = startWithLocation("ana", "ana123") { data ->
            data.getAsJsonArray("Users")[0].asJsonObject.getAsJsonArray("Claims").add("RequireLocationBeforeClockingEvent/Enabled")
        }
        // The beacon comes in right after the fix, before the fix's address lookup answers.
        moveTo(46.3, 14.5) { Handler(Looper.getMainLooper()).post { rangeKoperBeacon() } }
        assertEquals("Branch Koper", indicator(home))
    }

    @Test
    fun aBeaconCountsAsAPointAndTheChosenPointGoesWithTheClocking() {
        val home = startWithLocation("nina", "nina123")
        // Only the beacon for now, with no fix yet.
        rangeKoperBeacon()
        TestSupport.idleUntil(500) { false }
        assertEquals("Branch Koper", indicator(home))
        // Nina must also have a location fix before clocking; outside every geofence, the beacon alone places her.
        assertEquals(false, buttons(home).toMap()["Arrival"])

        moveTo(46.3, 14.5)
        assertEquals("Branch Koper", indicator(home))
        assertEquals(true, buttons(home).toMap()["Arrival"])

        // A fix inside the head office's geofence while the beacon is still in range, so two
        // points are found and the indicator opens a sheet to choose between them.
        moveTo(46.0569, 14.5058)
        home.findViewById<View>(R.id.geoFenceIndicator).performClick()
        TestSupport.idleUntil(500) { false }
        // The sheet's rows are found by walking its window's views for BottomSheetItem instances.
        val items = bottomSheetItems(ShadowDialog.getLatestDialog().window!!.decorView)
        assertEquals(listOf("Branch Koper", "Head office Ljubljana"), items.map { it.binding.titleTextView.text.toString() })
        // Chooses the first row, the beacon's point.
        items[0].binding.rootLayout.performClick()
        TestSupport.idleUntil(500) { false }
        assertEquals("Branch Koper", indicator(home))

        tap(home, "Arrival")
        assertTrue(TestSupport.idleUntil { text(home, R.id.statusDefinitionTextView) == "Arrival" })
        // The server records the point chosen on the sheet, not the geofence the last fix lies in.
        assertEquals("Branch Koper", serverStatus().lastClockedEventClockingPointName)
    }

    @Test
    fun withoutTheMobileClockingClaimTheErrorLineShowsAndButtonsAreOff() {
        val home = start("ana", "ana123") { data ->
            data.getAsJsonArray("Users")[0].asJsonObject.getAsJsonArray("Claims").remove(JsonParser.parseString("\"AllowClockingOnMobile/Enabled\""))
        }

        assertEquals("Clocking from mobile is disabled", text(home, R.id.geoFenceErrorTextView))
        assertEquals(View.GONE, home.findViewById<View>(R.id.geoFenceIndicator).visibility)
        assertFalse(buttons(home).any { it.second })
    }

    @Test
    fun withLocationRefusedTheErrorLineShowsAndButtonsAreOff() {
        // Location is on but the permission is not granted, so the app asks for it on start.
        shadowOf(locationManager).setLocationEnabled(true)
        val home = start("nina", "nina123")
        // Robolectric records the request instead of showing a prompt, so the test answers it
        // itself by calling onRequestPermissionsResult with a denial.
        val request = shadowOf(home).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions.single())
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        TestSupport.idleUntil(500) { false }

        assertEquals("No location permission", text(home, R.id.geoFenceErrorTextView))
        assertFalse(buttons(home).any { it.second })
    }

    /** Starts the app on [seed]-changed stub data as the signed-in [user], and waits for Home's buttons. */
    private fun start(user: String, password: String, seed: ((JsonObject) -> Unit)? = null): Activity {
        // Without a seed the server reads its default data. With one, the default file is parsed,
        // changed in memory by the seed and written to a temporary file that is deleted when the
        // JVM exits.
        if (seed != null) {
            val data = JsonParser.parseString(File("stubs/server/data.json").readText()).asJsonObject
            seed(data)
            val file = File.createTempFile("data", ".json").apply { deleteOnExit(); writeText(data.toString()) }
            // Must be set before startServer, which is when the stub server loads its data.
            System.setProperty("stub.data", file.path)
        }
        server = TestSupport.startServer()
        TestSupport.signIn(user, password)
        val home = AppScreens.launch(SplashActivity::class.java)
        // Fails the test if the grid never gets buttons within the helper's limit.
        assertTrue(TestSupport.idleUntil { buttons(home).isNotEmpty() })
        return home
    }

    /** As [start], with location permitted and on; returns once the user's clocking points are loaded. */
    private fun startWithLocation(user: String, password: String, seed: ((JsonObject) -> Unit)? = null): Activity {
        // Permission and location must be on before the app starts, hence before start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locationManager).setLocationEnabled(true)
        val home = start(user, password, seed)
        val points = app.getSharedPreferences("networkPreferences", Context.MODE_PRIVATE)
        // Waits until the ClockingPoints_v2 key is in the networkPreferences store, which the test
        // takes as the points having loaded.
        assertTrue(TestSupport.idleUntil { points.contains("ClockingPoints_v2") })
        // A short extra run for work that follows that load.
        TestSupport.idleUntil(200) { false }
        return home
    }

    /** A new fix from the GPS provider, two seconds after the last one (the app asks for no more often); [then] before it lands. */
    private fun moveTo(latitude: Double, longitude: Double, then: () -> Unit = {}) {
        // Two seconds of looper time pass before every fix, so consecutive fixes are never closer
        // than the interval the app asks for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
            // Both the wall clock and the elapsed clock are set, so the fix reads as current by
            // either.
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        // Runs after the fix is handed to the shadow and before the idle below, so anything it
        // posts is handled in that same idle.
        then()
        TestSupport.idleUntil(500) { false }
    }

    /** The Koper branch's beacon comes in range. */
    private fun rangeKoperBeacon() {
        val beacon = Beacon.Builder().setId1("e2c56db5-dffb-48d2-b060-d0f5a71096e0").setId2("7").setId3("42")
            .setRssi(-60).setTxPower(-59).setBluetoothAddress("00:11:22:33:44:55").build()
        // Hands the beacon to every ranging notifier registered on the app's BeaconManager, as a
        // scan result would; with none registered nothing happens.
        BeaconManager.getInstanceForApplication(app).rangingNotifiers
            .forEach { it.didRangeBeaconsInRegion(listOf(beacon), Region("bc-koper-1", null, null, null)) }
    }

    /** The grid's buttons as (title, enabled), in order. */
    private fun buttons(home: Activity) = home.findViewById<ClockButtonsGridView>(R.id.clockButtonsGridView).buttonViews
        .map { it.findViewById<TextView>(R.id.textView).text.toString() to it.isEnabled }

    private fun tap(home: Activity, title: String) {
        // Clicks the inner frameLayout of the first button whose title matches exactly, and first
        // throws if none does. The Compose wait covers the sheet that More opens.
        home.findViewById<ClockButtonsGridView>(R.id.clockButtonsGridView).buttonViews
            .first { it.findViewById<TextView>(R.id.textView).text == title }
            .findViewById<View>(R.id.frameLayout).performClick()
        compose.waitForIdle()
    }

    private fun text(home: Activity, id: Int) = home.findViewById<TextView>(id).text.toString()

    /**
     * The text view is looked up inside the indicator, so it is not confused with other textView
     * ids on Home.
     */
    private fun indicator(home: Activity) = home.findViewById<View>(R.id.geoFenceIndicator).findViewById<TextView>(R.id.textView).text.toString()

    /**
     * A depth-first walk. A BottomSheetItem is returned as it is, without looking into its
     * children.
     */
    private fun bottomSheetItems(view: View): List<BottomSheetItem> = when (view) {
        is BottomSheetItem -> listOf(view)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { bottomSheetItems(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The signed-in user's status as the server now holds it. */
    private fun serverStatus(): Status = RestClient.api.getClockingStatus(0.0, 0.0, 100, null, null).execute().body()!!.presence!!
}
