/*
 * Hosts the add-request flow in a single frame: a favorites list first, an optional list of all
 * definitions, then a request form picked by the definition's type. Screens talk back only through
 * lambda fields on each fragment, which the activity sets when it creates a fragment and again
 * when any fragment attaches. The date and unpaid-time segment come from the launching intent and
 * are handed to the forms. Back on the favorites screen finishes the activity, while back on any
 * later screen pops one back stack entry.
 */
package si.welvevio.views.addRequest

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import org.joda.time.DateTime
import si.welvevio.R
import si.welvevio.databinding.ActivityAddRequestBinding
import si.welvevio.models.api.AbsenceDefinition
import si.welvevio.models.api.AdjustmentDefinition
import si.welvevio.models.api.BaseDefinition
import si.welvevio.models.api.ClockDefinition
import si.welvevio.models.api.UserCalculations.DailyCalculation.Segment
import si.welvevio.views.addRequest.addAdjustment.AddAdjustmentFragment
import si.welvevio.views.addRequest.addApprovalRequest.AddAbsenceFragment
import si.welvevio.views.addRequest.addClocking.AddClockingFragment
import si.welvevio.views.addRequest.definitionSelection.allDefinitions.AddRequestAllDefinitionsFragment
import si.welvevio.views.addRequest.definitionSelection.favoriteDefinitions.AddRequestFavoriteDefinitionsFragment

class AddRequestActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; reading binding before then throws, because of the non-null assertion.
     */
    private var _binding: ActivityAddRequestBinding? = null
    private val binding get() = _binding!!

    companion object {
        const val ARG_DATE = "argDate"
        const val ARG_UNPAID_TIME = "argUnpaidTime"

        /**
         * Both values go in as serializable extras and are read back in onCreate with
         * getSerializableExtra, so a null segment simply reads back as null.
         */
        fun getIntent(
            context: Context,
            date: DateTime,
            unpaidTimeSegment: Segment?
        ): Intent {
            return Intent(context, AddRequestActivity::class.java).apply {
                putExtra(ARG_DATE, date)
                putExtra(ARG_UNPAID_TIME, unpaidTimeSegment)
            }
        }
    }

    /**
     * Stays null when the extra is missing or not a DateTime, and each form then falls back to the
     * current time when it is opened.
     */
    private var selectedDate: DateTime? = null
    private var unpaidTimeSegment: Segment? = null

    // region lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        // Fragments the activity restores after a recreation come back without their callbacks;
        // they get them again as they attach.
        supportFragmentManager.addFragmentOnAttachListener { _, fragment ->
            when (fragment) {
                is AddRequestFavoriteDefinitionsFragment -> {
                    fragment.onBackClick = { finish() }
                    fragment.navigateToAllDefinitions = { setAllDefinitionsFragment() }
                    fragment.navigateToRequestForm = { navigateToRequestForm(it) }
                }
                is AddRequestAllDefinitionsFragment -> {
                    fragment.onBackClick = { supportFragmentManager.popBackStack() }
                    fragment.navigateToRequestForm = { navigateToRequestForm(it) }
                }
                is AddAdjustmentFragment -> fragment.onBackClick = { supportFragmentManager.popBackStack() }
                is AddAbsenceFragment -> fragment.onBackClick = { supportFragmentManager.popBackStack() }
                is AddClockingFragment -> fragment.onBackClick = { supportFragmentManager.popBackStack() }
            }
        }
        // The attach listener is registered before super.onCreate, because super.onCreate is where
        // saved fragments are restored and attached; registering it later would leave restored
        // fragments without callbacks.
        super.onCreate(savedInstanceState)

        _binding = ActivityAddRequestBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The safe cast yields null instead of throwing when the extra is absent or of another
        // type.
        selectedDate = intent.getSerializableExtra(ARG_DATE) as? DateTime
        unpaidTimeSegment =
            intent.getSerializableExtra(ARG_UNPAID_TIME) as? Segment

        // The favorites list is the first screen and is not put on the back stack. A recreated
        // activity keeps the screens it restored.
        if (savedInstanceState == null) setFavoriteDefinitionsFragment()
    }

    // endregion

    // region navigation

    // region definition selection fragments
    private fun setFavoriteDefinitionsFragment() {
        val fragment = AddRequestFavoriteDefinitionsFragment()
        fragment.onBackClick = {
            finish()
        }
        fragment.navigateToAllDefinitions = {
            setAllDefinitionsFragment()
        }
        fragment.navigateToRequestForm = { baseDefinition ->
            navigateToRequestForm(baseDefinition)
        }

        // The favorites list is not added to the back stack, so popping from any later screen
        // lands back here, and its own back action ends the activity.
        supportFragmentManager.beginTransaction()
            .replace(binding.frameLayout.id, fragment)
            .commit()
    }

    private fun setAllDefinitionsFragment() {
        val fragment = AddRequestAllDefinitionsFragment()
        fragment.onBackClick = {
            supportFragmentManager.popBackStack()
        }
        fragment.navigateToRequestForm = { baseDefinition ->
            navigateToRequestForm(baseDefinition)
        }

        // The four animations are enter, exit, pop-enter and pop-exit, so moving forward slides in
        // from the right and popping back slides in from the left.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right
            )
            .replace(binding.frameLayout.id, fragment)
            .addToBackStack("all_definitions_fragment")
            .commit()
    }
    // endregion

    // region request forms fragments
    private fun navigateToRequestForm(baseDefinition: BaseDefinition) {
        // Any other BaseDefinition subtype matches no branch, and the current screen stays as it
        // is.
        if (baseDefinition is ClockDefinition) {
            setAddClockingFragment(baseDefinition)
        } else if (baseDefinition is AbsenceDefinition) {
            setAddAbsenceFragment(baseDefinition)
        } else if (baseDefinition is AdjustmentDefinition) {
            setAddAdjustmentFragment(baseDefinition)
        }
    }

    private fun setAddAdjustmentFragment(adjustmentDefinition: AdjustmentDefinition) {
        // Only the adjustment form receives the unpaid-time segment, which may be null.
        val fragment = AddAdjustmentFragment.getInstance(
            date = selectedDate ?: DateTime.now(),
            unpaidTimeSegment = unpaidTimeSegment,
            selectedDefinition = adjustmentDefinition
        )
        // Popping removes just this form's entry and returns to whichever list opened it, either
        // favorites or all definitions.
        fragment.onBackClick = {
            supportFragmentManager.popBackStack()
        }

        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right
            )
            .replace(binding.frameLayout.id, fragment)
            .addToBackStack("add_adjustment_fragment")
            .commit()
    }

    private fun setAddAbsenceFragment(absenceDefinition: AbsenceDefinition) {
        // The fallback DateTime.now() is evaluated on each call, so two forms opened at different
        // moments can get different times.
        val fragment = AddAbsenceFragment.getInstance(
            date = selectedDate ?: DateTime.now(),
            definition = absenceDefinition
        )
        fragment.onBackClick = {
            supportFragmentManager.popBackStack()
        }

        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right
            )
            .replace(binding.frameLayout.id, fragment)
            .addToBackStack("add_absence_fragment")
            .commit()
    }

    private fun setAddClockingFragment(clockDefinition: ClockDefinition) {
        val fragment = AddClockingFragment.getInstance(
            date = selectedDate ?: DateTime.now(),
            clockDefinition = clockDefinition
        )
        fragment.onBackClick = {
            supportFragmentManager.popBackStack()
        }

        // For example, going favorites, then all definitions, then a clock form leaves two back
        // stack entries, so two back presses return to favorites.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right
            )
            .replace(binding.frameLayout.id, fragment)
            .addToBackStack("add_absence_fragment")
            .commit()
    }
    // endregion

    // endregion
}
