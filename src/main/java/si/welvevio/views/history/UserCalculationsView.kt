/*
 * Shows one day's calculation results in a collapsible card: header balances, a coloured summary
 * table, a time policy section and sorted lists of violations and accruals. Assigning
 * `calculations` or `presence` redraws the affected parts. `setup` supplies the balance type, the
 * showBalances switch and the collapse callback, then relabels the header. Collapsing hides
 * everything below the header, and each section also needs its own data to appear, so visibility
 * is computed both on toggle and when data arrives. A layout listener keeps each table row as tall
 * as its tallest cell, and counter definitions filter out hidden results.
 */
package si.welvevio.views.history

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams

import si.welvevio.R
import si.welvevio.data.SystemSettingsRepository
import si.welvevio.databinding.ViewUserCalculationsBinding
import si.welvevio.helpers.BuildFlavor
import si.welvevio.helpers.TextFormatter
import si.welvevio.helpers.dpToPx
import si.welvevio.models.api.CalculationResult
import si.welvevio.models.api.CounterDefinition
import si.welvevio.models.api.Presence
import si.welvevio.models.api.UserCalculations
import si.welvevio.models.local.SystemSettings

class UserCalculationsView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    // Inflated with attachToParent true, so the bound layout becomes this FrameLayout's child and
    // needs no addView here.
    private val binding = ViewUserCalculationsBinding.inflate(LayoutInflater.from(context), this, true)
    // Stays null until setup runs; while null, updateUi leaves both title texts as the layout
    // defines them.
    private var balanceType: SystemSettings.ResponseBalanceType? = null
    // When false, every number this view writes shows "-" instead of formatted minutes.
    private var showBalances: Boolean = true
    // Assigning null leaves the previous day's content in place, because calculationsUpdated does
    // nothing for null.
    var calculations: UserCalculations.DailyCalculation? = null
        set(value) {
            field = value
            calculationsUpdated()
        }
    // Only the header balances depend on presence; the table and lists are untouched.
    var presence: Presence? = null
        set(value) {
            field = value
            presenceUpdated()
        }

    // Read once, when the view is constructed, and used by canDisplayCalculation for every
    // violation and accrual.
    private val counterDefinitions: List<CounterDefinition> = SystemSettingsRepository.getSystemSettings().counterDefinitionRules
    // The setter fires onStateChange on every assignment, even when the value is unchanged.
    var isCollapsed: Boolean = true
        private set(value) {
            field = value
            onStateChange?.invoke(value)
        }

    // Null until setup, so the collapse set during init reports to nobody.
    private var onStateChange: ((Boolean) -> Unit)? = null

    // The view starts collapsed; with balanceType still null and showBalances true, this first
    // updateUi call changes no text.
    init {
        initCountersLayoutListener()
        updateUi()
        updateCollapsedState(isCollapsed = true)
        binding.ctaImageView.setOnClickListener {
            toggleState()
        }
        binding.timePolicyTitleTextView.text =
            context.getString(if (BuildFlavor.isTimeAndSpace()) R.string.history_schedule else R.string.history_time_policy)
    }

    // Call before relying on onStateChange; views already drawn are not reformatted except for the
    // "-" placeholders that updateUi sets.
    fun setup(balanceType: SystemSettings.ResponseBalanceType, showBalances: Boolean, onStateChange: (Boolean) -> Unit) {
        this.onStateChange = onStateChange

        this.balanceType = balanceType
        this.showBalances = showBalances
        updateUi()
    }

    @SuppressLint("SetTextI18n")
    private fun updateUi() {
        when (balanceType) {
            SystemSettings.ResponseBalanceType.Balance -> {
                binding.runningBalanceTitleTextView.text = context.getString(R.string.history_presence_running_balance)
                binding.dailyBalanceTitleTextView.text = context.getString(R.string.history_presence_daily_balance)
            }

            SystemSettings.ResponseBalanceType.Overtime -> {
                binding.runningBalanceTitleTextView.text = context.getString(R.string.history_presence_running_overtime)
                binding.dailyBalanceTitleTextView.text = context.getString(R.string.history_presence_daily_overtime)
            }

            else -> {}
        }
        // The dashes written here persist because updateRunningBalance and updateDailyBalance
        // write nothing while showBalances is false.
        if (!showBalances) {
            binding.runningBalanceTextView.text = "-"
            binding.dailyBalanceTextView.text = "-"
        }
    }

    private fun presenceUpdated() {
        updateHeaderTexts()
    }

    // Header texts are refreshed here as well, since they fall back to the summary when presence
    // is null.
    private fun calculationsUpdated() {
        calculations?.let {
            updateHeaderTexts()
            updateCalculationResultSummary(it.calculationResultSummary)
            updateTimePolicy(it.timePolicy)
            setViolations(it.exceptions)
            setAccruals(it.accruals)
        }
    }

    // Collapsing hides all sections; expanding shows the divider and counters, but the other
    // sections also need data, e.g. no accruals keeps calculationsLayout hidden.
    private fun updateCollapsedState(isCollapsed: Boolean) {
        this.isCollapsed = isCollapsed
        binding.toggleStateImageView.setImageResource(if (isCollapsed) R.drawable.ic_keyboard_arrow_down else R.drawable.ic_keyboard_arrow_up)
        binding.headerDivider.isVisible = !this.isCollapsed
        binding.countersLayout.isVisible = !this.isCollapsed
        binding.timePolicyLayout.isVisible = !this.isCollapsed && calculations?.timePolicy?.name != null
        binding.violationsLayout.isVisible = !this.isCollapsed && calculations?.exceptions?.isNotEmpty() == true
        binding.calculationsLayout.isVisible = !this.isCollapsed && calculations?.accruals?.isNotEmpty() == true
    }

    fun toggleState() {
        updateCollapsedState(!isCollapsed)
    }

    @SuppressLint("SetTextI18n")
    private fun updateHeaderTexts() {
        // A set presence takes precedence over the calculations, even when its value is missing
        val runningBalance = if (presence != null) presence?.currentRunningBalanceMinutes else calculations?.calculationResultSummary?.runningBalanceValue?.toDouble()
        updateRunningBalance(runningBalance)

        val dailyBalance = if (presence != null) presence?.currentBalanceMinutes else calculations?.calculationResultSummary?.dailyBalanceValue?.toDouble()
        updateDailyBalance(dailyBalance)
    }

    @SuppressLint("SetTextI18n")
    private fun updateRunningBalance(runningBalance: Double?) {
        if (showBalances) {
            // A null value shows "-"; a value is formatted as hours and minutes by
            // TextFormatter.minutesToHHMM.
            runningBalance?.let { binding.runningBalanceTextView.text = TextFormatter.minutesToHHMM(it) } ?: run {
                binding.runningBalanceTextView.text = "-"
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateDailyBalance(dailyBalance: Double?) {
        if (showBalances) {
            // Same handling as the running balance, for the daily value.
            dailyBalance?.let { binding.dailyBalanceTextView.text = TextFormatter.minutesToHHMM(it) } ?: run {
                binding.dailyBalanceTextView.text = "-"
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateCalculationResultSummary(summary: UserCalculations.DailyCalculation.CalculationResultSummary) {
        if (BuildFlavor.isAllHours()) {
            // only the all hours flavor shows the full table, including the blue cell
            val paidData = if (showBalances) summary.paidPresenceValue.let { TextFormatter.minutesToHHMM(it) } else "-"
            binding.upperLeftCalculationView.setData(colorRes = R.color.blue, data = paidData, context.getString(R.string.history_paid_time))
            val missingData = if (showBalances) summary.missingPresenceValue.let { TextFormatter.minutesToHHMM(it) } else "-"
            binding.upperRightCalculationView.setData(colorRes = R.color.violet, data = missingData, context.getString(R.string.history_missing))
            val paidAbsenceData = if (showBalances) summary.paidAbsenceValue.let { TextFormatter.minutesToHHMM(it) } else "-"
            binding.bottomLeftCalculationView.setData(colorRes = R.color.green, data = paidAbsenceData, context.getString(R.string.history_paid_absence))
            val unpaidData = if (showBalances) summary.unpaidPresenceValue.let { TextFormatter.minutesToHHMM(it) } else "-"
            binding.bottomRightCalculationView.setData(
                colorRes = R.color.yellow,
                data = unpaidData,
                context.getString(if (BuildFlavor.isAllHours()) R.string.history_unpaid_time else R.string.history_unpaid)
            )
        } else {
            // Outside the all hours flavor, only unpaid and missing time are shown, both in the
            // top row.
            val unpaidData = if (showBalances) summary.unpaidPresenceValue.let { TextFormatter.minutesToHHMM(it) } else "-"
            binding.upperLeftCalculationView.setData(
                colorRes = R.color.yellow,
                data = unpaidData,
                context.getString((if (BuildFlavor.isAllHours()) R.string.history_unpaid_time else R.string.history_unpaid))
            )
            val missingData = if (showBalances) summary.missingPresenceValue.let { TextFormatter.minutesToHHMM(it) } else "-"
            binding.upperRightCalculationView.setData(colorRes = R.color.violet, data = missingData, context.getString(R.string.history_missing))
            // The bottom row is hidden, so the layout listener's bottom height has no visible
            // effect in this case.
            binding.calculationsTableBottomRowLayout.isVisible = false
        }
    }

    // A policy without a name is passed on to timePolicyView but its section stays hidden.
    private fun updateTimePolicy(timePolicy: UserCalculations.DailyCalculation.TimePolicy?) {
        binding.timePolicyView.setData(timePolicy, null)
        binding.timePolicyLayout.isVisible = timePolicy?.name != null && !isCollapsed
    }

    private fun setViolations(calculations: List<CalculationResult>?) {
        binding.violationsLayout.isVisible = calculations?.isNotEmpty() == true && !isCollapsed
        // Keeps the first child of the layout and drops the result views from the previous
        // assignment, so redrawing never stacks duplicates; the layout must hold at least that
        // first child.
        binding.violationsLayout.removeViews(1, binding.violationsLayout.childCount - 1)
        // Results are listed by name and filtered through counterDefinitions, so the section can
        // show fewer rows than the list holds.
        calculations
            ?.sortedBy { it.name }
            ?.forEach {
                if (canDisplayCalculation(it.id)) {
                    addCalculationView(binding.violationsLayout).setData(it, showBalances)
                }
            }
    }

    private fun setAccruals(calculations: List<CalculationResult>?) {
        binding.calculationsLayout.isVisible = calculations?.isNotEmpty() == true && !isCollapsed
        // Same reset as for violations: the first child stays, earlier accrual rows go.
        binding.calculationsLayout.removeViews(1, binding.calculationsLayout.childCount - 1)
        calculations
            ?.sortedBy { it.name }
            ?.forEach {
                if (canDisplayCalculation(it.id)) {
                    addCalculationView(binding.calculationsLayout).setData(it, showBalances)
                }
            }
    }

    // The margin is set after addView because the child only has LinearLayout.LayoutParams once it
    // is in the LinearLayout; each row gets a 12 dp left indent.
    private fun addCalculationView(parentLayout: LinearLayout): CalculationResultView {
        val child = CalculationResultView(context)
        parentLayout.addView(child)
        (child.layoutParams as LinearLayout.LayoutParams).apply { setMargins(context.dpToPx(12.0), 0, 0, 0) }
            .also { child.layoutParams = it }
        return child
    }

    // Runs after every layout pass of countersLayout, so row heights follow cell heights whenever
    // text changes their size.
    private fun initCountersLayoutListener() {
        binding.countersLayout.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            val topRowHeight = maxOf(binding.upperLeftCalculationView.height, binding.upperRightCalculationView.height)
            val bottomRowHeight = maxOf(binding.bottomLeftCalculationView.height, binding.bottomRightCalculationView.height)

            // Only a changed height is set: setting it asks for another layout, which would run this again.
            if (binding.calculationsTableTopRowLayout.layoutParams.height != topRowHeight) binding.calculationsTableTopRowLayout.updateLayoutParams {
                height = topRowHeight
            }
            if (binding.calculationsTableBottomRowLayout.layoutParams.height != bottomRowHeight) binding.calculationsTableBottomRowLayout.updateLayoutParams {
                height = bottomRowHeight
            }
        }
    }

    // Ids without a definition are shown; when several definitions share an id, only the first one
    // counts.
    private fun canDisplayCalculation(calculationId: String): Boolean {
        counterDefinitions.firstOrNull { it.calculationResultTypeId == calculationId }?.let {
            // visibility 2 marks a hidden counter
            return when (it.visibility) {
                2 -> false
                else -> true
            }
        }
        return true
    }
}
