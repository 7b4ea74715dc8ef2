package si.welvevio.extensions

import androidx.fragment.app.Fragment

import si.welvevio.views.navigation.MainActivity

val Fragment.drawerActivity: MainActivity?
    get() = activity as? MainActivity
