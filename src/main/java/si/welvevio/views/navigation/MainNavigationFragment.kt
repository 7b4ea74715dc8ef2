/*
 * Bottom navigation for the logged-in user. Each menu item maps to a screen fragment, and whether
 * an item shows depends on the user's privileges and the build flavor. The user is read once from
 * LoginManager in onCreate, and a null user leaves every gated item hidden. The administration
 * badge count is fetched in onCreate and again whenever the AppLifecycleObserver registered in
 * onAttach fires. AdministrationFragment can also push counts into the same badge. System settings
 * changes are listened for only between onResume and onPause.
 */
package si.welvevio.views.navigation

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import si.welvevio.R
import si.welvevio.data.AdministrationClient
import si.welvevio.data.SystemSettingsRepository
import si.welvevio.helpers.AppLifecycleObserver
import si.welvevio.helpers.BuildFlavor
import si.welvevio.helpers.LoginManager
import si.welvevio.helpers.handleUnauthorizedError
import si.welvevio.models.api.User
import si.welvevio.models.local.SystemSettings
import si.welvevio.views.approvalRequestsAdministration.AdministrationFragment
import si.welvevio.views.approvalRequestsPersonal.ApprovalRequestListPersonalFragment
import si.welvevio.views.home.ClockingFragment
import si.welvevio.views.presence.PresenceListFragment
import si.welvevio.views.timelines.TimelineTabsFragment

class MainNavigationFragment: BottomNavigationFragment(), SystemSettingsRepository.ChangeListener {

    override val menuSrc = R.menu.menu_navigation_employee
    override val defaultItemId = R.id.navigationHome

    private var user: User? = null

    private lateinit var lifecycleObserver: AppLifecycleObserver

    private var systemSettings: SystemSettings = SystemSettingsRepository.getSystemSettings()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        user = LoginManager.currentUser
        if (user == null) {
            // Execution continues after this call, so the later steps must cope with a null user.
            handleUnauthorizedError()
        }
        loadAdministrationBadgeCountIfNeeded()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs once the view exists, and again on each system settings change.
        updateMenuVisibilities()
        findMenuItem(R.id.navigationAbsences)?.let {
            it.setTitle(if (BuildFlavor.isAllHours()) R.string.navigation_absence_request else R.string.navigation_requests)
        }
    }

    override fun onResume() {
        super.onResume()
        SystemSettingsRepository.addChangeListener(this)
    }

    override fun onPause() {
        super.onPause()
        SystemSettingsRepository.removeChangeListener(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach comes before onCreate, so the observer is already registered before the first
        // badge load; it is unregistered in onDetach.
        lifecycleObserver = AppLifecycleObserver { loadAdministrationBadgeCountIfNeeded() }
        lifecycleObserver.register()
    }

    override fun onDetach() {
        super.onDetach()
        lifecycleObserver.unregister()
    }

    private fun updateMenuVisibilities() {
        // Timelines
        findMenuItem(R.id.navigationTimelines)?.let {
            it.isVisible = user?.canViewTimelines ?: false
        }

        // Approval requests / Absence requests
        findMenuItem(R.id.navigationAbsences)?.let {
            // Example: a user with addAbsenceRequestPrivilege on an AllHours build always sees the
            // item. Otherwise only a TimeAndSpace build with canViewApprovalRequests shows it, and
            // a null user hides it.
            it.isVisible = if (BuildFlavor.isAllHours() && user?.addAbsenceRequestPrivilege == true) {
                true
            }
            else if (BuildFlavor.isTimeAndSpace()){
                user?.canViewApprovalRequests ?: false
            }
            else {
                false
            }
        }

        // Presence
        findMenuItem(R.id.navigationPresence)?.let {
            it.isVisible = user?.showPresencePrivilege ?: false
        }

        // Administration
        findMenuItem(R.id.navigationAdmin)?.let {
            it.isVisible = user?.manageRequestsPrivilege ?: false
        }
    }

    override fun getFragmentForMenuItem(item: MenuItem): Fragment {
        return when (item.itemId) {
            R.id.navigationHome -> ClockingFragment()
            R.id.navigationTimelines -> TimelineTabsFragment()
            R.id.navigationPresence -> PresenceListFragment()
            R.id.navigationAbsences -> ApprovalRequestListPersonalFragment()
            // The callback lets the admin screen set the badge count through the same method that
            // is used for the loaded count.
            R.id.navigationAdmin -> AdministrationFragment().apply {
                updatePendingBadgeCount = { count ->
                    updateAdministrationPendingBadgeCount(count) }
            }
            else -> throw Exception("Unexpected menu item!")
        }
    }

    override fun onSystemSettingsChange(systemSettings: SystemSettings) {
        this.systemSettings = systemSettings
        updateMenuVisibilities()
    }

    private fun loadAdministrationBadgeCountIfNeeded() {
        user?.let {
            // Only users with manageRequestsPrivilege trigger the request; a null user skips it.
            if (it.manageRequestsPrivilege) {
                AdministrationClient().getPendingApprovalRequestsCount { newCount ->
                    updateAdministrationPendingBadgeCount(newCount)
                }
            }
        }
    }

    private fun updateAdministrationPendingBadgeCount(newCount: Int) {
        if (!isAdded) return // The fragment may not be attached anymore.
        val badge = binding.bnv.getOrCreateBadge(R.id.navigationAdmin)
        badge.badgeTextColor = ContextCompat.getColor(requireContext(), R.color.white)
        // Example: a count of 5 shows 5 on the badge, while 0 or a negative count removes the
        // badge obtained just above.
        if (newCount > 0) {
            badge.number = newCount
        }
        else {
            binding.bnv.removeBadge(R.id.navigationAdmin)
        }
    }
}
