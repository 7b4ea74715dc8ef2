/*
 * Hosts the main screen: a toolbar with a profile avatar, plus a frame that shows one fragment at
 * a time, starting with MainNavigationFragment. Child fragments drive the toolbar menu through
 * showPresenceListMenu, showTimelinesMenu and clearMenu. Each of these stores a menu resource and
 * a click handler, then invalidates the options menu so that onCreateOptionsMenu inflates it. The
 * avatar follows MainViewModel's user LiveData, and back presses step first to the navigation
 * fragment, then to its home tab, and only then leave.
 */
package si.welvevio.views.navigation

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import si.welvevio.R
import si.welvevio.data.PresenceFiltersRepository
import si.welvevio.data.TimeReminderSettingsRepository
import si.welvevio.databinding.ActivityMainBinding
import si.welvevio.helpers.LoginManager
import si.welvevio.helpers.adjustToolbarTopPaddingToStatusBarHeight
import si.welvevio.helpers.dpToPx
import si.welvevio.views.common.AvatarView
import si.welvevio.views.reminders.timeBasedReminders.TimeBasedRemindersScheduler
import si.welvevio.views.userProfile.UserProfileActivity

class MainActivity : AppCompatActivity() {
    /**
     * Set to null in onDestroy, so reading binding after that throws.
     */
    private var _binding: ActivityMainBinding? = null
    private val binding
        get() = _binding!!

    private val viewModel: MainViewModel by viewModels()

    /**
     * Menu resource inflated on the next onCreateOptionsMenu; null means the toolbar gets no
     * items.
     */
    private var currentMenu: Int? = null
    private var onMenuItemClick: ((MenuItem) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        _binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // initUI runs before initData because the user observer draws into profileView.
        // showDefaultFragment replaces the frame's contents on every onCreate, including after
        // recreation.
        initUI()
        initData()
        showDefaultFragment()
        rescheduleAlarmsIfNeeded()
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onBackPressed() {
        // Example: with another fragment in the frame, back returns to the navigation fragment.
        // With the navigation fragment on a non-home tab, back switches to home. Only on the home
        // tab does the system handle back.
        if (!isEmployeeNavigationFragmentSelected()) {
            showDefaultFragment()
            return
        }
        if (!isHomeFragmentSelected()) {
            showHomeFragment()
            return
        }
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        currentMenu?.let {
            menuInflater.inflate(it, menu)
            updateFiltersMenuIconResource()
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The stored handler sees every item before the default handling, whose result is
        // returned.
        onMenuItemClick?.invoke(item)
        return super.onOptionsItemSelected(item)
    }

    private fun initUI() {
        binding.toolbar.setTitleCentered(true)
        setSupportActionBar(binding.toolbar)

        adjustToolbarTopPaddingToStatusBarHeight(binding.toolbarContainer)

        // Posted, so the 16 dp horizontal offset is applied after the view has been laid out.
        binding.profileView.post {
            binding.profileView.x = dpToPx(16.0).toFloat()
        }

        binding.profileView.setOnClickListener {
            val intent = Intent(this, UserProfileActivity::class.java)
            startActivity(intent)
        }
    }

    private fun initData() {
        viewModel.user.observe(this) { user ->
            user?.let {
                binding.profileView.setContent {
                    AvatarView(userId = user.id, userFullName = user.fullName)
                }
            }
        }
    }

    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.frameLayout, fragment)
            .commit()
    }

    private fun isEmployeeNavigationFragmentSelected(): Boolean {
        val fragment = supportFragmentManager.findFragmentById(R.id.frameLayout)
        return (fragment is MainNavigationFragment)
    }

    private fun isHomeFragmentSelected(): Boolean {
        val fragment = supportFragmentManager.findFragmentById(R.id.frameLayout) as? BottomNavigationFragment
            ?: return false

        // False when the frame holds no BottomNavigationFragment or the home item is not found.
        return fragment.findMenuItem(R.id.navigationHome)?.isChecked == true
    }

    private fun showHomeFragment() {
        val fragment = supportFragmentManager.findFragmentById(R.id.frameLayout) as? BottomNavigationFragment
            ?: return

        // Trigger fragment change
        fragment.findMenuItem(R.id.navigationHome)?.isChecked = true
        // Selecting defaultItemId, which is navigationHome for MainNavigationFragment, is the
        // fragment change that the comment above refers to.
        fragment.binding.bnv.selectedItemId = fragment.defaultItemId
    }

    fun showDefaultFragment() {
        showFragment(MainNavigationFragment())
    }

    fun showPresenceListMenu(onClick: (MenuItem) -> Unit) {
        currentMenu = R.menu.menu_presence_list
        onMenuItemClick = onClick
        invalidateOptionsMenu()
    }

    fun showTimelinesMenu(onClick: (MenuItem) -> Unit) {
        currentMenu = R.menu.menu_timelines
        onMenuItemClick = onClick
        invalidateOptionsMenu()
    }

    fun updateFiltersMenuIconResource() {
        // Only the presence list menu is handled; with any other menu, or none, the icon is left
        // as it is.
        if (currentMenu != R.menu.menu_presence_list) {
            return
        }
        val filtersRepo = PresenceFiltersRepository()
        val filters = filtersRepo.getCachedFilters()
        val icon =
            if (filters != null && filters.areAnyFiltersApplied) R.drawable.ic_filter_on else R.drawable.ic_filter_off
        binding.toolbar.menu.findItem(R.id.filtersMenuItem).setIcon(icon)
    }

    fun clearMenu() {
        currentMenu = null
        invalidateOptionsMenu()
    }

    private fun rescheduleAlarmsIfNeeded() {
        // Returns without rescheduling when there is no logged-in user, the user has no id, or no
        // reminder settings are saved. Otherwise the saved settings go to the scheduler on every
        // onCreate.
        val user = LoginManager.currentUser ?: return
        val userId = user.id ?: return
        val settingsRepository = TimeReminderSettingsRepository(applicationContext, userId)
        val settings = settingsRepository.getTimeReminderSettings() ?: return
        val scheduler = TimeBasedRemindersScheduler()
        scheduler.updateScheduledReminders(settings)
    }
}
