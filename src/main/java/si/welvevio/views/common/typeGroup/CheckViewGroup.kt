/*
 * A vertical list of CheckView rows that acts as a single- or multi-select group. addCheckView
 * builds each row and gives it the shared click listener. In single mode that listener clears
 * every row before toggling the tapped one, and in both modes it then reports checkedIds through
 * onCheckChange.
 */
package si.welvevio.views.common.typeGroup

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import si.welvevio.extensions.addVerticalSpacer

class CheckViewGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {
    /**
     * In single mode, tapping an already checked row unchecks it in uncheckAll and then toggles it
     * back to checked, so one row always stays selected after a tap.
     */
    private val typeClickListener = View.OnClickListener { view ->
        if (!this.multiCheckMode) {
            this.uncheckAll()
        }

        (view as CheckView).toggleCheck(true)
        this.onCheckChange?.invoke(this.checkedIds)
    }

    var multiCheckMode: Boolean = false
    var onCheckChange: ((ids: List<String>) -> Unit)? = null

    init {
        orientation = VERTICAL
    }

    /**
     * This list is rebuilt by scanning the children on every read, in child order. Children that
     * are not CheckView and rows with a null id are skipped.
     */
    val checkedIds: List<String>
        get() {
            val ids = mutableListOf<String>()
            for (i in 0..childCount) {
                val view = getChildAt(i) as? CheckView
                if (view != null && view.isChecked()) {
                    view.id?.let { ids.add(it) }
                }
            }

            return ids
        }

    fun uncheckAll() {
        for (i in 0..childCount) {
            val view = getChildAt(i) as? CheckView
            view?.setChecked(false, true)
        }
    }

    fun addCheckView(text: String, id: String, checked: Boolean) {
        val view = CheckView(context).apply {
            setText(text)
            this.id = id
            setChecked(checked, false)
            setOnClickListener(typeClickListener)
        }

        // The spacer goes in only before the second and later rows, so the list has no leading
        // gap.
        if (childCount > 0) {
            addVerticalSpacer(5.0)
        }

        addView(view)

        // This fires only for rows added as checked, and only if onCheckChange was set before the
        // row was added.
        if (checked) {
            onCheckChange?.invoke(checkedIds)
        }
    }
}
