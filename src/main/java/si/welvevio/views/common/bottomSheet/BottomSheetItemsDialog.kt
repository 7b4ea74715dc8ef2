/*
 * Shows a bottom sheet that lists prebuilt BottomSheetItem rows under a title. newInstance stores
 * the title and a copy of the rows in plain fields. onViewCreated writes the title, adds each row
 * to the container and links it back to this dialog so a tap can dismiss it. onCreateDialog paints
 * the window area below the display height white. Because these fields are not kept in arguments,
 * an instance recreated by the system has nothing to show and closes itself in onCreate.
 */
package si.welvevio.views.common.bottomSheet

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import si.welvevio.databinding.LayoutBottomSheetBinding

class BottomSheetItemsDialog : BottomSheetDialogFragment() {

    private var _binding: LayoutBottomSheetBinding? = null
    /**
     * Only valid once onCreateView has run; reading it earlier throws.
     */
    private val binding get() = _binding!!
    var titleText: String? = null
    var bottomSheetItems: List<BottomSheetItem>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system (rotation, process restore), the sheet has lost its title and rows,
        // so it closes.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            setWhiteNavigationBar(this)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = LayoutBottomSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvTitle.text = titleText
        setUpBottomSheetItems()
    }

    private fun setUpBottomSheetItems() {
        // A null list adds no rows; each row gets this dialog so that tapping it closes the sheet.
        bottomSheetItems?.forEachIndexed { index, item ->
            item.bottomSheetDialogFragment = this
            binding.container.addView(item)
            // With three items lastIndex is 2, so rows 0 and 1 show their divider and row 2 hides
            // it, with INVISIBLE keeping its space.
            val lastIndex = (bottomSheetItems?.size ?: 0) - 1
            item.binding.divider.visibility = if (lastIndex == index) View.INVISIBLE else View.VISIBLE
        }
    }

    private fun setWhiteNavigationBar(dialog: Dialog) {
        val window = dialog.window
        if (window != null) {
            // On older versions the window background is left unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                val metrics = DisplayMetrics()
                window.windowManager.defaultDisplay.getMetrics(metrics)
                val dimDrawable = GradientDrawable()
                val navigationBarDrawable = GradientDrawable()
                navigationBarDrawable.shape = GradientDrawable.RECTANGLE
                navigationBarDrawable.setColor(Color.WHITE)
                val layerDrawable = LayerDrawable(arrayOf<Drawable>(dimDrawable, navigationBarDrawable))
                // Layer 1 is inset from the top by the full reported display height, so the white
                // rectangle fills only the space below it, where the navigation bar sits, while
                // the uncoloured first layer covers the rest.
                layerDrawable.setLayerInsetTop(1, metrics.heightPixels)
                window.setBackgroundDrawable(layerDrawable)
            }
        }
    }

    companion object {
        fun newInstance(title: String, items: List<BottomSheetItem>): BottomSheetItemsDialog {
            val bottomSheetDialogFragment = BottomSheetItemsDialog()
            bottomSheetDialogFragment.apply {
                this.titleText = title
                // toMutableList makes a new list, so later changes to the caller's list do not
                // alter which rows are added.
                this.bottomSheetItems = items.toMutableList()
            }
            return bottomSheetDialogFragment
        }
    }
}
