/*
 * Runs a block of calls on a new fragment transaction and commits whatever transaction the block
 * returns.
 */
package si.welvevio.extensions

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

fun FragmentManager.inTransaction(func: FragmentTransaction.() -> FragmentTransaction) {
    beginTransaction().func().commit()
}
