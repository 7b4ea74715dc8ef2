/*
 * Base adapter for a RecyclerView list that loads page by page. It holds the loaded items and,
 * while the paging source reports more to load, adds one footer row that shows either a spinner or
 * a retry prompt. Subclasses only create and bind their own item holders; binding the footer is
 * what asks the PagingInterface for the next page.
 */
package si.welvevio.views.paging

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import si.welvevio.databinding.ItemProgressBarBinding

abstract class BasePagingAdapter<T>(
    val paging: PagingInterface,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val TYPE_ITEM = 0
        const val TYPE_LOADING = 1
    }

    var totalRecords: Int = 0

    var items: MutableList<T> = ArrayList()

    /**
     * The footer sits at index items.size, one past the last item: with 20 items and canLoadMore
     * true, position 20 is TYPE_LOADING and positions 0 to 19 are items.
     */
    override fun getItemViewType(position: Int): Int =
        if (position == items.size && paging.canLoadMore) TYPE_LOADING else TYPE_ITEM

    abstract fun getItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun setUpViewHolder(viewHolder: RecyclerView.ViewHolder, item: T, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_LOADING) {
            val binding = ItemProgressBarBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ProgressViewHolder(binding, paging)
        }
        return getItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ProgressViewHolder) {
            // Binding the footer starts the next load; after an error it shows the retry prompt
            // instead and waits for a tap.
            holder.isLoading = !paging.shouldShowError

            if (!paging.shouldShowError) {
                // Fetch next page
                paging.loadNextPage()
            }
        } else {
            setUpViewHolder(holder, items[position], position)
        }
    }

    /**
     * The footer from getAdditionalItems is counted, so 20 items with more to load give 21 rows.
     */
    override fun getItemCount(): Int = this.items.size + getAdditionalItems()

    open fun isEmpty(): Boolean = this.items.isEmpty()

    private fun getLastItemIndex(): Int = this.items.size - 1

    open fun getAdditionalItems(): Int = if(paging.canLoadMore) 1 else 0

    open fun add(newItems: List<T>) {
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    open fun set(items: List<T>) {
        // Copying the given list means later add or reset calls leave the caller's list unchanged.
        this.items = items.toMutableList()
        notifyDataSetChanged()
    }

    open fun reset() {
        items.clear()
        notifyDataSetChanged()
    }

    interface PagingInterface {
        val canLoadMore: Boolean
        val shouldShowError: Boolean
        fun loadNextPage()
    }
}
