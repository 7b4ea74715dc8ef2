/*
 * Fills one presence row with the avatar, the name, a status line with an optional bracketed
 * detail and a colored status dot. For users with the presence info privilege who are not absent,
 * it also shows the last clocking point, the in or out icon and the event time.
 */
package si.welvevio.views.presence

import android.content.res.ColorStateList
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import si.welvevio.R
import si.welvevio.databinding.ItemPresenceBinding
import si.welvevio.extensions.getTimeString
import si.welvevio.helpers.LoginManager
import si.welvevio.models.api.PresenceStatus
import si.welvevio.models.api.UserPresence
import si.welvevio.views.common.AvatarView

class PresenceItemViewHolder(
    val binding: ItemPresenceBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun setup(presence: UserPresence) {
        val currentUser = LoginManager.currentUser
        // A missing current user counts as having no privilege, so the clock details stay hidden.
        val hasPresenceInfoPrivilege = currentUser?.hasPresenceInfoPrivilege == true

        binding.profileImageView.setContent {
            AvatarView(
                userId = presence.userId,
                userFullName = presence.fullName
            )
        }

        binding.nameTextView.text = presence.fullName

        var additionalStatusInfo = ""

        // The free-text detail of off-site or home work takes precedence, and an absence name is
        // used only otherwise, so a row shows at most one bracketed detail, for example "
        // (Conference)".
        if ((presence.status == PresenceStatus.ON_OFFSITE_WORK || presence.status == PresenceStatus.WORK_FROM_HOME) &&
            presence.userStatusAdditionalInfo != null) {
            additionalStatusInfo = " (${presence.userStatusAdditionalInfo})"
        } else if (presence.isAbsent && presence.absenceDefinitionName != null) {
            additionalStatusInfo = " (${presence.absenceDefinitionName})"
        }

        @StringRes val statusString = presence.status?.textRes
        // With no status the text is null and its view is hidden, so any detail is dropped as
        // well.
        binding.statusTextView.text = statusString?.let { binding.root.context.getString(it) + additionalStatusInfo }
        binding.statusTextView.isVisible = statusString != null

        @ColorRes val statusColor = presence.status?.colorRes
        // The tint is set only when a color exists; otherwise the indicator is hidden, so a
        // recycled row shows no stale dot.
        statusColor?.let { ImageViewCompat.setImageTintList(binding.statusIndicatorImageView, ColorStateList.valueOf(ContextCompat.getColor(itemView.context, it))) }
        binding.statusIndicatorImageView.isVisible = statusColor != null

        binding.clockInfoLayout.isVisible = !presence.isAbsent && hasPresenceInfoPrivilege
        binding.locationIconImageView.isVisible = presence.lastClockedEventClockingPoint != null
        binding.clockLocationTextView.text = presence.lastClockedEventClockingPoint
        binding.presenceIconImageView.isVisible = presence.eventTimeStamp != null
        // Any state that is not clocked in gets the out icon, although the icon stays hidden when
        // there is no timestamp.
        binding.presenceIconImageView.setImageResource(
            if (presence.isClockedIn) {
                R.drawable.ic_presence_in
            } else {
                R.drawable.ic_presence_out
            }
        )
        binding.clockTimestampTextView.text = presence.eventTimeStamp?.getTimeString()
    }
}
