/*
 * Shows a Compose screen, hosted in a fragment, for adding an adjustment: the user picks a date,
 * then either a from/to time range or a signed value, adds a comment and confirms. getInstance
 * packs a date, an optional unpaid-time segment and the chosen definition into the arguments
 * bundle. The UI reads the view model's adjustmentSettings flow on each recomposition. It hands
 * input back either directly, through setComment and createAdjustment, or through handler
 * functions that receive this fragment and the local state holders. Once the view exists, initData
 * turns the view model's creating, success and error LiveData into a loading dialog, a finished
 * activity or an error dialog, and the dialog property keeps at most one of these on screen.
 */
package si.welvevio.views.addRequest.addAdjustment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.chargemap.compose.numberpicker.ListItemPicker
import com.chargemap.compose.numberpicker.NumberPicker
import org.joda.time.DateTime
import si.welvevio.R
import si.welvevio.extensions.getDateString
import si.welvevio.extensions.getTimeString
import si.welvevio.helpers.Dialogs
import si.welvevio.models.api.AdjustmentDefinition
import si.welvevio.models.api.UserCalculations
import si.welvevio.views.common.compose.Buttons
import si.welvevio.views.common.compose.SettingButton
import si.welvevio.views.common.compose.Toolbar

class AddAdjustmentFragment : Fragment() {

    companion object {
        const val ARG_DATE = "argDate"
        const val ARG_UNPAID_TIME = "argUnpaidTime"
        const val ARG_DEFINITION = "argDefinition"

        /**
         * Stores the three values as Serializable entries under the ARG_ keys. A null
         * unpaidTimeSegment is stored as a null entry under ARG_UNPAID_TIME, not left out.
         */
        fun getInstance(
            date: DateTime,
            unpaidTimeSegment: UserCalculations.DailyCalculation.Segment?,
            selectedDefinition: AdjustmentDefinition,
        ) =
            AddAdjustmentFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_DATE, date)
                    putSerializable(ARG_UNPAID_TIME, unpaidTimeSegment)
                    putSerializable(ARG_DEFINITION, selectedDefinition)
                }
            }
    }

    /**
     * Holds the one Android dialog this fragment currently shows. Assigning a new dialog first
     * dismisses the previous one, so a loading dialog is closed when an error dialog replaces it.
     * Assigning null just dismisses the current one.
     */
    private var dialog: Dialog? = null
        set(value) {
            field?.dismiss()
            field = value
        }

    var onBackClick: (() -> Unit)? = null

    /**
     * Scoped to this fragment by viewModels, so the same instance survives a configuration change
     * and is shared by the composables and the observers below.
     */
    internal val viewModel by viewModels<AddAdjustmentViewModel>()

    /**
     * The whole UI is one ComposeView, so onViewCreated still runs afterwards and can attach
     * observers to the view lifecycle.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        return ComposeView(context).apply {
            setContent {
                // Only the background colour of the default Material palette is replaced. Scaffold
                // takes its background from MaterialTheme.colors.background, so the screen gets
                // view_default_background.
                MaterialTheme(colors = MaterialTheme.colors.copy(background = colorResource(R.color.view_default_background))) {
                    MainView()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run here rather than in onCreate, because the observers use viewLifecycleOwner,
        // which exists only once the view has been created.
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A dialog still showing when the fragment is destroyed is dismissed here; the view
        // lifecycle observers stop on their own, but the dialog would not.
        dialog?.dismiss()
    }

    private fun initData() {
        // Only a true value shows the loading dialog. A false value leaves it up until a later
        // assignment to dialog, such as an error dialog, or onDestroy removes it.
        viewModel.creatingAdjustment.observe(viewLifecycleOwner) { creating ->
            if (creating) {
                dialog = Dialogs.showLoadingDialog(requireContext(), getString(R.string.add_adjustment_view_adding_adjustment))
            }
        }
        // On success the whole hosting activity is closed, not just this fragment.
        viewModel.adjustmentCreated.observe(viewLifecycleOwner) { success ->
            if (success) requireActivity().finish()
        }
        // A null error is ignored. A non-null one replaces whatever dialog is up, so the loading
        // dialog is dismissed by the dialog setter.
        viewModel.error.observe(viewLifecycleOwner) { error ->
            error?.let {
                dialog = Dialogs.showErrorDialog(requireContext(), error.prettyErrorMessage())
            }
        }
    }

    @Composable
    fun MainView() {
        // Read through a delegate so the title and the section choice recompose whenever the view
        // model emits new settings.
        val adjustmentSettings by viewModel.adjustmentSettings.collectAsState()

        Scaffold(
            topBar = {
                Toolbar(
                    title = stringResource(R.string.add_adjustment_view_title),
                    onNavigationClick = backClick(this@AddAdjustmentFragment),
                )
            },
            contentWindowInsets = WindowInsets.navigationBars,
        ) { padding ->
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(padding)
                    .padding(horizontal = 16.dp)
                    .padding(top = 16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(25.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // With no definition yet the title shows "/", and the condition below is false, so
                // ValueSection is shown.
                Text(text = adjustmentSettings.definition?.name ?: "/", color = colorResource(R.color.text_dark), fontSize = 24.sp, fontWeight = FontWeight.Bold)
                DateSection()
                // A definition with isPaidTimeInterval true gets a from/to time picker. A false or
                // null flag gets a single value, whose dialog depends on isInputTypeMinutes.
                if (adjustmentSettings.definition?.isPaidTimeInterval == true) {
                    TimeSection()
                } else {
                    ValueSection()
                }
                CommentSection()
                // Takes 60% of the column width and is centred, although the column itself aligns
                // children to the start.
                Buttons.MainButton(
                    text = stringResource(R.string.add_adjustment_view_confirm_button),
                    modifier = Modifier
                        .fillMaxWidth(0.6f)          // 60 % širine
                        .align(Alignment.CenterHorizontally),
                    onClick = {
                        viewModel.createAdjustment()
                    },
                )
                // The column's spacedBy(25.dp) also applies before this spacer, so the button ends
                // up 45 dp above the bottom of the scrolled content.
                Spacer(modifier = Modifier.height(20.dp))
            }
        }
    }

    @Composable
    fun SectionTitle(text: String) {
        // A secondary label above each section, dimmed to 60% opacity on top of the normal text
        // colour.
        Text(
            text = text,
            modifier = Modifier.alpha(0.6f),
            color = colorResource(R.color.text_dark),
            fontSize = 13.sp
        )
    }

    @Composable
    fun DateSection() {
        // With no date in the settings, the current time is used both for display and as the
        // picker's starting date. It is recomputed on each recomposition, so it is not stored back
        // into the view model.
        val date = viewModel.adjustmentSettings.collectAsState().value.date ?: DateTime.now()

        Column(
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalAlignment = Alignment.Start
        ) {
            SectionTitle(stringResource(R.string.add_adjustment_view_date_section_title))
            // getDateString may give null, which shows as "/". The chosen date goes back through
            // dateChangedListener, which gets this fragment.
            SettingButton.Value(
                name = stringResource(R.string.add_adjustment_view_date_section_title),
                value = getDateString(date) ?: "/",
                onClick = { Dialogs.showDatePicker(childFragmentManager, date, false, false, dateChangedListener(this@AddAdjustmentFragment)) },
            )
        }
    }

    @Composable
    fun ValueSection() {
        val adjustmentSettings by viewModel.adjustmentSettings.collectAsState()
        // "/" is shown until valueText emits its first value.
        val valueText by viewModel.valueText.collectAsState("/")

        // Remembered inside ValueSection, so it is lost whenever the section leaves the
        // composition, for example when the definition switches to a paid time interval.
        val isShowingState = remember { mutableStateOf(false) }

        Box(contentAlignment = Alignment.TopStart) {
            Column(
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.Start
            ) {
                SectionTitle(stringResource(R.string.add_adjustment_view_options_section_title))
                SettingButton.Value(
                    name = stringResource(R.string.add_adjustment_view_value),
                    value = valueText,
                    onClick = { isShowingState.value = true },
                )
            }

            // The dialog is composed only while the flag is true. Each dialog clears the flag on
            // dismiss, which removes it and its remembered input.
            if (isShowingState.value) {
                // A null definition or flag selects the days dialog.
                if (adjustmentSettings.definition?.isInputTypeMinutes == true) {
                    EnterValueInHoursMinutesDialog(isShowingState)
                } else {
                    EnterValueInDaysDialog(isShowingState)
                }
            }
        }
    }

    @Composable
    fun TimeSection() {
        val context = LocalContext.current
        // Kept as a State holder rather than unwrapped. The click handlers receive the holder
        // itself, not a snapshot of its value.
        val adjustmentSettings = viewModel.adjustmentSettings.collectAsState()

        Column(
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalAlignment = Alignment.Start
        ) {
            SectionTitle(stringResource(R.string.add_adjustment_view_options_section_title))
            // A null timeFrom or timeTo shows "/" instead of a formatted time.
            SettingButton.Value(
                name = stringResource(R.string.add_adjustment_view_date_from),
                value = adjustmentSettings.value.timeFrom?.let { getTimeString(dateTime = it) } ?: "/",
                onClick = timeFromClick(context, adjustmentSettings, this@AddAdjustmentFragment),
            )
            SettingButton.Value(
                name = stringResource(R.string.add_adjustment_view_date_to),
                value = adjustmentSettings.value.timeTo?.let { getTimeString(dateTime = it) } ?: "/",
                onClick = timeToClick(context, adjustmentSettings, this@AddAdjustmentFragment),
            )
        }
    }

    @Composable
    private fun CommentSection() {
        // The field keeps its own text, starting from the view model's copy, and pushes every
        // edit to the view model.
        val comment = remember { mutableStateOf(viewModel.adjustmentSettings.value.comment ?: "") }

        Column(
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            SectionTitle(stringResource(R.string.absence_comment))
            // Shows the local comment state and sends each keystroke to the view model, so the
            // view model always holds the last edit.
            BasicTextField(
                value = comment.value,
                onValueChange = {
                    comment.value = it
                    viewModel.setComment(it)
                },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = colorResource(R.color.text_dark)),
                singleLine = false,
            )
            // Draws a 1 dp underline in black at 40% alpha, since BasicTextField has no indicator
            // of its own.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(colorResource(R.color.black).copy(alpha = 0.4f)),
            )
        }
    }

    @Composable
    private fun EnterValueInDaysDialog(isShowingState: MutableState<Boolean>) {
        // Starts as "+" to match the initial value NumberPrefixPicker keeps on its own; if either
        // default changed, the shown sign and this state would differ until the user picks one.
        val selectedPrefix = remember { mutableStateOf("+") }
        // These states are remembered inside the dialog's composable, so each opening starts again
        // from "+" and an empty field.
        val inputValue = remember { mutableStateOf("") }
        val focusRequester = remember { FocusRequester() }

        Dialog(onDismissRequest = { isShowingState.value = false }) {
            // Keyed on Unit, so focus is requested once when the dialog opens and the keyboard
            // comes up at once; it runs in the dialog's own composition, after the field took the
            // requester.
            LaunchedEffect(Unit) {
                focusRequester.requestFocus()
            }
            Column(
                modifier = Modifier
                    .background(colorResource(R.color.view_white_background))
                    .padding(16.dp)
                    .fillMaxWidth(0.85f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(R.string.add_adjustment_view_enter_value),
                    modifier = Modifier.fillMaxWidth(),
                    color = colorResource(R.color.text_dark)
                )
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    NumberPrefixPicker(daysPrefixChanged(selectedPrefix))
                    // Only the keyboard type is set here, so any filtering of the typed text is up
                    // to daysInputChanged.
                    TextField(
                        value = inputValue.value,
                        onValueChange = daysInputChanged(inputValue),
                        modifier = Modifier.focusRequester(focusRequester),
                        keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Decimal),
                        colors = TextFieldDefaults.textFieldColors(
                            textColor = colorResource(R.color.text_dark),
                            backgroundColor = Color.Transparent,
                            cursorColor = colorResource(R.color.blue),
                            focusedIndicatorColor = colorResource(R.color.blue),
                        ),
                    )
                }
                // Receives the fragment, the visibility flag and both input states, so it can read
                // the sign and text when OK is pressed.
                Buttons.MainButton(
                    text = stringResource(R.string.ok),
                    modifier = Modifier.fillMaxWidth(),
                    onClick = daysDialogConfirm(this@AddAdjustmentFragment, isShowingState, selectedPrefix, inputValue),
                )
            }
        }
    }

    @Composable
    private fun EnterValueInHoursMinutesDialog(isShowingState: MutableState<Boolean>) {
        // Both pickers start at 0 with a "+" sign each time the dialog opens, because these states
        // live only while it is composed.
        val selectedPrefix = remember { mutableStateOf("+") }
        val selectedHours = remember { mutableStateOf(0) }
        val selectedMinutes = remember { mutableStateOf(0) }

        Dialog(onDismissRequest = { isShowingState.value = false }) {
            Column(
                modifier = Modifier
                    .background(colorResource(R.color.view_white_background))
                    .padding(16.dp)
                    .fillMaxWidth(0.85f),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(R.string.add_adjustment_view_select_value),
                    modifier = Modifier.fillMaxWidth(),
                    color = colorResource(R.color.text_dark),
                )
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                    NumberPrefixPicker(hoursPrefixChanged(selectedPrefix))
                    // Hours range from 0 to 99, so together with minutes the largest magnitude
                    // selectable is 99 h 59 min.
                    NumberPicker(
                        value = selectedHours.value,
                        onValueChange = hoursChanged(selectedHours),
                        dividersColor = colorResource(R.color.blue),
                        range = 0..99,
                        textStyle = TextStyle.Default.copy(color = colorResource(R.color.text_dark)),
                    )
                    // Minutes stop at 59, so a value such as 90 minutes has to be entered as 1
                    // hour and 30 minutes.
                    NumberPicker(
                        value = selectedMinutes.value,
                        onValueChange = minutesChanged(selectedMinutes),
                        dividersColor = colorResource(R.color.blue),
                        range = 0..59,
                        textStyle = TextStyle.Default.copy(color = colorResource(R.color.text_dark)),
                    )
                }
                // Receives the sign, hours and minutes states, so "-", 2 and 30 reach the handler
                // as three separate values, not a combined amount.
                Buttons.MainButton(
                    text = stringResource(R.string.ok),
                    modifier = Modifier.fillMaxWidth(),
                    onClick = hoursMinutesDialogConfirm(this@AddAdjustmentFragment, isShowingState, selectedPrefix, selectedHours, selectedMinutes),
                )
            }
        }
    }

    @Composable
    private fun NumberPrefixPicker(onPrefixChange: (String) -> Unit) {
        val allowedValues = listOf("+", "-")
        // The picker keeps its own selection, starting at "+", and reports each change through
        // onPrefixChange; the caller's state only learns of a sign the user actually picks.
        var selectedValue by remember { mutableStateOf(allowedValues.first()) }

        ListItemPicker(
            value = selectedValue,
            onValueChange = {
                selectedValue = it
                onPrefixChange.invoke(it)
            },
            dividersColor = colorResource(R.color.blue),
            list = allowedValues,
            textStyle = TextStyle.Default.copy(color = colorResource(R.color.text_dark)),
        )
    }

    @Preview
    @Composable
    fun Preview() {
        // Renders the full screen for the tooling preview through this fragment's MainView.
        MainView()
    }

}
