/*
 * A single callback through which listeners receive an updated User.
 */
package si.welvevio.helpers

import si.welvevio.models.api.User

interface UserUpdateListener {
    fun onUserUpdated(user: User)
}
