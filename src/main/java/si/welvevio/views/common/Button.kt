/*
 * Provides a clickable FrameLayout button with an optional label, an optional icon and one of
 * three colour styles. It inflates ViewButtonBinding into itself. Setting text, imageResource or
 * type stores the value and immediately reapplies it to the inflated views. During construction,
 * the defaults are applied first, then the XML attributes are read and assigned through the same
 * setters, so each update runs again with the styled values.
 */
package si.welvevio.views.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import si.welvevio.R
import si.welvevio.databinding.ViewButtonBinding

class Button @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val binding = ViewButtonBinding.inflate(
        LayoutInflater.from(context), this
    )

    /**
     * The integer values mirror the numbers stored in the Button_type XML attribute.
     */
    enum class Type(val value: Int) {
        Primary(0), Secondary(1), Negative(2);

        companion object {
            /**
             * Returns null for any number outside 0..2, so callers can keep their current type.
             */
            fun parse(value: Int): Type? {
                for (type in values()) {
                    if (type.value == value) {
                        return type
                    }
                }

                return null
            }
        }
    }

    // region Properties

    var text: String? = "Button"
        set(value) {
            field = value
            updateText()
        }

    var imageResource: Int? = null
        set(value) {
            field = value
            updateImage()
        }

    var type: Type = Type.Primary
        set(value) {
            field = value
            updateType()
        }

    // endregion


    // region Initialization

    init {
        isClickable = true
        isFocusable = true

        // Applies the property defaults to the views before the XML attributes replace them.
        updateText()
        updateImage()
        updateType()

        val styledAttrs = context.theme.obtainStyledAttributes(
            attrs, R.styleable.Button, 0, 0
        )
        try {
            // When the attribute is absent, getString yields null, which replaces the "Button"
            // default and hides the label.
            text = styledAttrs.getString(R.styleable.Button_text)
            // A missing image attribute reads as 0, which updateImage treats as no icon.
            imageResource = styledAttrs.getResourceId(R.styleable.Button_image, 0)

            val typeInt = styledAttrs.getInteger(R.styleable.Button_type, 0)
            // An unknown type number leaves type at Primary.
            Type.parse(typeInt)?.let { type = it }
        } finally {
            // Runs in finally so the TypedArray is recycled even if reading an attribute throws.
            styledAttrs.recycle()
        }
    }

    // endregion


    // region Control

    private fun updateText() {
        binding.textView.text = text
        // Hides the label for both null and "" so an icon-only button has no empty text taking
        // space.
        binding.textView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun updateImage() {
        // Treats resource id 0 like null and clears the drawable, so a stale icon never stays
        // visible.
        if (imageResource == null || imageResource == 0) {
            binding.stateIndicatorImageView.setImageDrawable(null)
            binding.stateIndicatorImageView.visibility = View.GONE
        } else {
            binding.stateIndicatorImageView.setImageResource(imageResource!!)
            binding.stateIndicatorImageView.visibility = View.VISIBLE
        }
    }

    /**
     * Each branch sets the background and tints the icon and the text with one colour, so the
     * content always matches the style.
     */
    private fun updateType() {
        when (type) {
            Type.Primary -> {
                setBackgroundResource(R.drawable.background_button_primary)
                binding.stateIndicatorImageView.setColorFilter(
                    ContextCompat.getColor(context, R.color.button_primary_content)
                )
                binding.textView.setTextColor(
                    ContextCompat.getColor(context, R.color.button_primary_content)
                )
            }

            Type.Secondary -> {
                setBackgroundResource(R.drawable.background_button_secondary)
                binding.stateIndicatorImageView.setColorFilter(
                    ContextCompat.getColor(context, R.color.button_secondary_content)
                )
                binding.textView.setTextColor(
                    ContextCompat.getColor(context, R.color.button_secondary_content)
                )
            }

            Type.Negative -> {
                setBackgroundResource(R.drawable.background_button_negative)
                binding.stateIndicatorImageView.setColorFilter(
                    ContextCompat.getColor(context, R.color.red)
                )
                binding.textView.setTextColor(
                    ContextCompat.getColor(context, R.color.red)
                )
            }
        }
    }

    // endregion
}
