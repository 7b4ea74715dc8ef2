package si.welvevio.extensions

import androidx.fragment.app.Fragment

import si.welvevio.views.navigation.MainActivity

/**
 * Returns the host activity only when it is a MainActivity; it is null when the fragment is
 * detached or hosted by any other activity type.
 */
val Fragment.drawerActivity: MainActivity?
    get() = activity as? MainActivity

// The forms callers use: fragment.getDrawerActivity() and getDrawerActivity(fragment)
@JvmName("drawerActivityOf") fun Fragment.getDrawerActivity(): MainActivity? = drawerActivity
@JvmName("drawerActivityFor") fun getDrawerActivity(fragment: Fragment): MainActivity? = fragment.drawerActivity
