/*
 * A vertical layout that arranges `ClockButton`s two per horizontal row. If the count is odd, the
 * last button sits alone and centered. `buttonViews` records the buttons in the order they were
 * added, and `forEachButtonView` walks that list. Button widths come from this view's current
 * width, so `setButtons` only gives the intended sizes once the grid has been laid out.
 */
package si.welvevio.views.home

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.core.view.children
import si.welvevio.helpers.dpToPx

class ClockButtonsGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Cleared and refilled by each `setButtons` call. Its order matches the on-screen order: left
     * to right, then top to bottom.
     */
    val buttonViews: MutableList<ClockButton> = mutableListOf()

    init {
        orientation = VERTICAL
    }

    fun setButtons(clockButtons: List<ClockButton>) {
        removeAllViews()
        buttonViews.removeAll { true }
        // Buttons are paired by index, 0–1, 2–3 and so on. With five buttons, index 4 has no
        // partner and goes through `addButton`.
        for (index in clockButtons.indices step 2) {
            val button1 = clockButtons[index]
            val button2 = clockButtons.getOrNull(index + 1)
            if (button2 != null) {
                addButtonRow(button1, button2)
            } else {
                addButton(button1)
            }
        }
    }

    private fun addButtonRow(button1: ClockButton, button2: ClockButton) {
        val rowLayout = LinearLayout(context).apply {
            orientation = HORIZONTAL
        }
        addView(rowLayout)
        val rowLayoutParams = rowLayout.layoutParams as LayoutParams
        rowLayoutParams.height = LayoutParams.WRAP_CONTENT
        rowLayoutParams.width = LayoutParams.MATCH_PARENT
        // The new row is already among the children, so the first row counts one.
        if (this.children.count() > 1) {
            // Every row after the first gets a 12 dp top gap.
            rowLayoutParams.setMargins(0, context.dpToPx(12.0), 0, 0)
        }
        rowLayout.layoutParams = rowLayoutParams

        rowLayout.addView(button1)
        buttonViews.add(button1)
        rowLayout.addView(button2)
        buttonViews.add(button2)

        // Each button takes half the grid width minus 8 dp, plus 8 dp of margin on its inner side.
        // If 8 dp were 16 px on a 1000 px grid, each button would be 484 px: 484 + 16 + 16 + 484 =
        // 1000.
        val rowWidth = this.width
        val halfSpacing = context.dpToPx(8.0)
        val button1LayoutParams = button1.layoutParams as LayoutParams
        button1LayoutParams.height = LayoutParams.WRAP_CONTENT
        button1LayoutParams.width = (rowWidth / 2) - halfSpacing
        button1LayoutParams.gravity = Gravity.CENTER_VERTICAL
        button1LayoutParams.setMargins(0, 0, context.dpToPx(8.0), 0)
        button1.layoutParams = button1LayoutParams
        button1.minHeight = context.dpToPx(44.0)

        val button2LayoutParams = button2.layoutParams as LayoutParams
        button2LayoutParams.height = LayoutParams.WRAP_CONTENT
        button2LayoutParams.width = (rowWidth / 2) - halfSpacing
        button2LayoutParams.gravity = Gravity.CENTER_VERTICAL
        button2LayoutParams.setMargins(context.dpToPx(8.0), 0, 0, 0)
        button2.layoutParams = button2LayoutParams
        button2.minHeight = context.dpToPx(44.0)
    }

    private fun addButton(button: ClockButton) {
        addView(button)
        buttonViews.add(button)

        val rowWidth = this.width
        val buttonLayoutParams = button.layoutParams as LayoutParams
        buttonLayoutParams.height = LayoutParams.WRAP_CONTENT
        buttonLayoutParams.width = (rowWidth / 2) - context.dpToPx(8.0)
        // This sets the grid's own gravity, so it centers every child horizontally, not just this
        // button.
        gravity = Gravity.CENTER_HORIZONTAL
        // The lone button always gets a 12 dp top margin, even when it is the only child.
        buttonLayoutParams.setMargins(0, context.dpToPx(12.0), 0, 0)
        button.layoutParams = buttonLayoutParams
        button.minHeight = context.dpToPx(44.0)
    }

    fun forEachButtonView(forEach: (ClockButton) -> Unit) {
        buttonViews.forEach { forEach(it) }
    }
}
