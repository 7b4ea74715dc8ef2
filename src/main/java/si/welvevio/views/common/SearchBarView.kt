/*
 * Wraps a search field in a frame layout and publishes its current text through a state flow. It
 * shows a clear button only while there is text, and hides the keyboard on the search key or on
 * clearing. Typing drives everything: the text watcher updates both the button's visibility and
 * the flow.
 */
package si.welvevio.views.common

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import kotlinx.coroutines.flow.MutableStateFlow
import si.welvevio.databinding.ItemSearchBarBinding
import si.welvevio.extensions.hideKeyboardIfPossible

class SearchBarView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttrs: Int = 0,
) : FrameLayout(context, attributeSet, defStyleAttrs) {

    private val binding: ItemSearchBarBinding =
        ItemSearchBarBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Starts as the empty string and is written on every edit, so collectors receive each
     * keystroke, including "" after clearing.
     */
    val searchQueryFlow: MutableStateFlow<String> = MutableStateFlow("")

    init {
        binding.cancelImageView.isVisible = false

        // Returning true consumes only the search action; any other action falls through to the
        // default handling.
        binding.editText.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                v.hideKeyboardIfPossible()
                true
            } else {
                false
            }
        })

        binding.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                binding.cancelImageView.isVisible = (s?.length ?: 0) > 0
                searchQueryFlow.value = s.toString()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        binding.cancelImageView.setOnClickListener {
            // Clearing fires onTextChanged with length 0, which hides this button and emits "", so
            // nothing else has to be reset here.
            binding.editText.text.clear()
            binding.editText.hideKeyboardIfPossible()
        }
    }
}
