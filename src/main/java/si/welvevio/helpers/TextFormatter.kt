/*
 * Formats minute counts as hours and minutes, and shrinks the locale's AM or PM marker in time
 * texts. Both the View span version and the Compose version find the marker through amPmRange and
 * style only that range.
 */
package si.welvevio.helpers

import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import java.text.DateFormatSymbols
import kotlin.math.abs
import kotlin.math.roundToLong

object TextFormatter {

    /**
     * Minutes as "H:MM", for example 90 gives "1:30" and -5 gives "-0:05". Fractions round to the
     * nearest minute.
     */
    fun minutesToHHMM(minutes: Long): String {
        // The sign is taken off first and the magnitude is formatted, so negative values are not
        // formatted as negative hours and minutes separately.
        val sign = if (minutes < 0) "-" else ""
        // Example: 125 gives 125 / 60 = 2 and 125 % 60 = 5, padded to "05", so the result is
        // "2:05". Hours are not wrapped at 24, so 1500 gives "25:00".
        return "$sign${abs(minutes) / 60}:${(abs(minutes) % 60).toString().padStart(2, '0')}"
    }

    fun minutesToHHMM(minutes: Int): String = minutesToHHMM(minutes.toLong())

    /**
     * roundToLong rounds ties toward positive infinity: 90.5 gives 91 and -0.5 gives 0, which is
     * "0:00". A NaN input throws IllegalArgumentException.
     */
    fun minutesToHHMM(minutes: Double): String = minutesToHHMM(minutes.roundToLong())

    /**
     * A time text such as "9:05 AM" with the AM/PM marker at a smaller size; null gives "".
     */
    fun timeStringWithLowerFontAmPm(text: String?): CharSequence {
        // The span is set on a SpannableString copy, and that copy is returned.
        val spannable = SpannableString(text ?: "")
        amPmRange(spannable.toString())?.let {
            // IntRange.last is inclusive, so one is added for the exclusive span end. For "9:05
            // AM" the range is 5..6 and the span covers 5 up to 7. With EXCLUSIVE_EXCLUSIVE, text
            // inserted at either edge stays at normal size.
            spannable.setSpan(RelativeSizeSpan(0.6f), it.first, it.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }

    fun timeStringWithLowerFontAmPm_Compose(text: String, amPmSize: TextUnit): AnnotatedString {
        // Without a marker, the text comes back unstyled.
        val range = amPmRange(text) ?: return AnnotatedString(text)
        return buildAnnotatedString {
            append(text.substring(0, range.first))
            // substring(range) uses the inclusive range, so it returns exactly the marker, for
            // example "AM" at 5..6 in "9:05 AM".
            withStyle(SpanStyle(fontSize = amPmSize)) { append(text.substring(range)) }
            append(text.substring(range.last + 1))
        }
    }

    // Where the locale's AM or PM marker stands in the text, or null when it has none.
    private fun amPmRange(text: String): IntRange? {
        // The markers come from DateFormatSymbols for the default locale, so the marker found
        // depends on the device's language. The first marker found in the text wins.
        for (marker in DateFormatSymbols.getInstance().amPmStrings) {
            val start = text.indexOf(marker, ignoreCase = true)
            // Any marker is matched ignoring case, so "am" also matches. An empty marker is
            // skipped, because indexOf on an empty string always returns 0.
            if (marker.isNotEmpty() && start >= 0) return start until start + marker.length
        }
        return null
    }
}
