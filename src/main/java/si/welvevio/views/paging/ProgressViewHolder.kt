/*
 * Footer holder that switches between a progress bar and a retry prompt. Tapping the prompt shows
 * the spinner at once and asks the paging source for the next page again.
 */
package si.welvevio.views.paging

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import si.welvevio.R
import si.welvevio.databinding.ItemProgressBarBinding

open class ProgressViewHolder (
        val binding: ItemProgressBarBinding,
        private val paging: BasePagingAdapter.PagingInterface
) : RecyclerView.ViewHolder(binding.root) {
    init {
        binding.loadMoreTextView.text = this.itemView.context.getString(R.string.network_problem)

        binding.loadMoreErrorLayout.setOnClickListener {
            binding.progressBar.visibility = View.VISIBLE
            binding.loadMoreErrorLayout.visibility = View.GONE

            paging.loadNextPage()
        }
    }

    /**
     * True shows only the spinner and false shows only the error layout, so after any set the two
     * are never both visible.
     */
    var isLoading: Boolean = false
        set(value) {
            field = value

            binding.loadMoreErrorLayout.visibility = if (value) View.GONE else View.VISIBLE
            binding.progressBar.visibility = if (value) View.VISIBLE else View.GONE
        }
}
