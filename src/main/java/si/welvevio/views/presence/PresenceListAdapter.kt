/*
 * Presence list built on the paging adapter: every non-footer view type gets a
 * PresenceItemViewHolder, which is filled from the UserPresence at that position.
 */
package si.welvevio.views.presence

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import si.welvevio.databinding.ItemPresenceBinding
import si.welvevio.models.api.UserPresence
import si.welvevio.views.paging.BasePagingAdapter

class PresenceListAdapter(paging: BasePagingAdapter.PagingInterface) : BasePagingAdapter<UserPresence>(paging) {
    override fun getItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemPresenceBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PresenceItemViewHolder(binding)
    }

    /**
     * The cast holds because getItemViewHolder returns only this holder type and footer holders
     * never reach this method.
     */
    override fun setUpViewHolder(viewHolder: RecyclerView.ViewHolder, item: UserPresence, position: Int) {
        (viewHolder as PresenceItemViewHolder).setup(item)
    }
}
