/*
 * Builder-style dialog in which each setter stores a value and returns this for chaining. In
 * onCreate, renderUI shows only the sections whose values were set. Because onCreate runs when the
 * dialog is first shown, setters should be called before show(); later calls only change fields
 * that are not read again. Both buttons route through this dialog's onClick, which dismisses the
 * dialog before calling the matching listener.
 */
package si.welvevio.views.common

import android.app.Dialog
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import si.welvevio.R
import si.welvevio.databinding.DialogAlertBinding
import si.welvevio.helpers.dpToPx

class AlertDialog(
    context: Context,
    isDismissible: Boolean = true
) : Dialog(context, R.style.alert_dialog), View.OnClickListener {

    private var titleText: String = ""
    private var messageText: String = ""

    private var showProgressBar: Boolean = false
    private var positiveButtonText: String = ""
    private var positiveClickListener: OnDialogButtonPressed? = null

    private var negativeButtonText: String = ""
    private var negativeClickListener: OnDialogButtonPressed? = null

    private var iconSrc: Int? = null

    private var editTextHint: String = ""
    private var editTextText: String = ""
    /**
     * Applied in onCreate to both back-press cancelling and touch-outside cancelling.
     */
    private var isDismissible: Boolean = true

    private lateinit var binding: DialogAlertBinding

    init {
        this.isDismissible = isDismissible
    }

    /**
     * Dismissal happens before either listener runs, so every button press closes the dialog
     * whatever the listener does, including when the listener is null.
     */
    override fun onClick(view: View?) {
        dismiss()
        if (view == binding.positiveButton) {
            positiveClickListener?.onClick(this)
        } else if (view == binding.negativeButton) {
            negativeClickListener?.onClick(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DialogAlertBinding.inflate(layoutInflater)
        setContentView(binding.root)

        renderUI()

        setCancelable(isDismissible)
        setCanceledOnTouchOutside(isDismissible)
    }

    private fun renderUI() {
        val view: View = binding.root
        // Assumes the root already has layout params after setContentView, and forces its width to
        // 290 dp converted to pixels.
        val layoutParams: ViewGroup.LayoutParams = view.layoutParams!!
        layoutParams.width = dpToPx(context, 290.0)
        view.layoutParams = layoutParams

        // A section is made visible only if its value was set; sections left unset keep the
        // visibility the layout gives them.
        if (titleText.isNotEmpty()) {
            showTitle()
        }
        if (messageText.isNotEmpty()) {
            showMessage()
        }
        if (positiveButtonText.isNotEmpty()) {
            showPositiveButton()
        }
        if (negativeButtonText.isNotEmpty()) {
            showNegativeButton()
        }
        // Either value alone shows the field, e.g. setEditTextWithText("abc") alone shows it with
        // "abc" and an empty hint.
        if (editTextHint.isNotEmpty() || editTextText.isNotEmpty()) {
            showEditText()
        }
        if (showProgressBar) {
            showProgressBar()
        }

        updateIcon()
    }

    fun setHeadline(title: String): AlertDialog {
        titleText = title
        return this
    }

    fun setBody(message: String): AlertDialog {
        messageText = message
        return this
    }

    /**
     * An empty message keeps the button hidden even if a listener is given, while a null listener
     * gives a button that only dismisses.
     */
    fun setPositiveButton(message: String, listener: OnDialogButtonPressed?): AlertDialog {
        positiveButtonText = message
        positiveClickListener = listener
        return this
    }

    fun setNegativeButton(message: String, listener: OnDialogButtonPressed?): AlertDialog {
        negativeButtonText = message
        negativeClickListener = listener
        return this
    }

    /**
     * There is no setter that turns the progress bar back off.
     */
    fun setProgressBar(): AlertDialog {
        showProgressBar = true
        return this
    }

    fun setIcon(@DrawableRes iconSrc: Int): AlertDialog {
        this.iconSrc = iconSrc
        return this
    }

    fun setEditTextWithHint(hint: String): AlertDialog {
        editTextHint = hint
        return this
    }

    fun setEditTextWithText(text: String): AlertDialog {
        editTextText = text
        return this
    }

    private fun showTitle() {
        binding.titleTextView.visibility = View.VISIBLE
        binding.titleTextView.text = titleText
    }

    private fun showMessage() {
        binding.messageTextView.visibility = View.VISIBLE
        binding.messageTextView.text = messageText
    }

    private fun showPositiveButton() {
        binding.positiveButton.visibility = View.VISIBLE
        binding.positiveButton.text = positiveButtonText
        binding.positiveButton.setOnClickListener(this)
    }

    private fun showNegativeButton() {
        binding.negativeButton.visibility = View.VISIBLE
        binding.negativeButton.text = negativeButtonText
        binding.negativeButton.setOnClickListener(this)
    }

    private fun showProgressBar() {
        // mutate() keeps the blue tint from spreading to other users of the same drawable, and the
        // tinted drawable is also set as the progress drawable.
        val wrappedDrawable: Drawable = binding.progressBar.indeterminateDrawable.mutate()
        wrappedDrawable.setColorFilter(ContextCompat.getColor(context, R.color.blue), PorterDuff.Mode.SRC_IN)

        binding.progressBar.progressDrawable = wrappedDrawable
        binding.progressBar.visibility = View.VISIBLE
    }

    private fun showEditText() {
        binding.inputLayout.visibility = View.VISIBLE
        binding.inputLayout.hint = editTextHint
        binding.editText.setText(editTextText)
    }

    private fun updateIcon() {
        // Runs only when setIcon was called; otherwise the image view is left as the layout
        // defines it.
        iconSrc?.let {
            binding.stateIndicatorImageView.visibility = View.VISIBLE
            binding.stateIndicatorImageView.setImageResource(it)
        }
    }

    /**
     * The listener receives the dialog itself, which has already been dismissed by the time it
     * runs.
     */
    interface OnDialogButtonPressed {
        fun onClick(dialog: AlertDialog): Unit
    }
}
