/*
 * A row that shows one CalculationResult's name and value. Each call to setData overwrites both
 * texts from the model.
 */
package si.welvevio.views.history

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import si.welvevio.databinding.ViewCalculationResultBinding
import si.welvevio.models.api.CalculationResult

class CalculationResultView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {
    private val binding = ViewCalculationResultBinding.inflate(LayoutInflater.from(context), this, true)

    fun setData(calculation: CalculationResult, showBalances: Boolean) {
        binding.descriptionTextView.text = calculation.name
        // When showBalances is false, the value is masked with "-" and formattedValueText is never
        // shown.
        binding.valueTextView.text = if (showBalances) calculation.formattedValueText else "-"
    }
}
