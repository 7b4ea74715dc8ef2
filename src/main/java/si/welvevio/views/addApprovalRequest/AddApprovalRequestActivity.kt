/*
 * Shows a Compose form for building an approval request and connects it to
 * AddApprovalRequestViewModel, which holds the form's settings and the lists of request
 * definitions. Composables read view-model state through collectAsState and send user choices back
 * through view-model calls or action objects such as DateRangeSelected, PeriodOptionSelected and
 * the confirm handlers. The date range picker and the period options sheet are fragments shown
 * from helper methods at the end of the class. initData observes view-model LiveData to show
 * loading, error and overlap dialogs and to close the activity once the request is created.
 * Dialogs raised there all pass through the single dialog property, so each new one dismisses the
 * one before it.
 */
package si.welvevio.views.addApprovalRequest

import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement.spacedBy
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog as ComposeDialog
import com.chargemap.compose.numberpicker.ListItemPicker
import com.chargemap.compose.numberpicker.NumberPicker
import com.google.android.material.datepicker.MaterialDatePicker
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import si.welvevio.R
import si.welvevio.extensions.getTimeString
import si.welvevio.helpers.Dialogs
import si.welvevio.models.api.ApprovalRequestDefinition
import si.welvevio.models.api.UserCalculations
import si.welvevio.models.local.PeriodOptionType
import si.welvevio.views.addRequest.addApprovalRequest.AbsenceOverlappingHolidaysDialog
import si.welvevio.views.common.bottomSheet.BottomSheetItem
import si.welvevio.views.common.bottomSheet.BottomSheetItemsDialog
import si.welvevio.views.common.compose.Buttons
import si.welvevio.views.common.compose.SettingButton
import si.welvevio.views.common.compose.Toolbar

class AddApprovalRequestActivity : AppCompatActivity() {

    companion object {
        /**
         * Extra keys used by getIntent; whoever reads the launch intent must use the same keys.
         */
        const val ARG_DATE = "argDate"
        const val ARG_UNPAID_TIME = "argUnpaidTime"

        /**
         * Builds the launch intent. Joda DateTime is Serializable, so the date goes in through the
         * Serializable extra overload.
         */
        fun getIntent(
            context: Context,
            date: DateTime,
            unpaidTimeSegment: UserCalculations.DailyCalculation.Segment?
        ): Intent {
            return Intent(context, AddApprovalRequestActivity::class.java).apply {
                putExtra(ARG_DATE, date)
                putExtra(ARG_UNPAID_TIME, unpaidTimeSegment)
            }
        }
    }

    /**
     * Scoped to this activity through viewModels, so the same instance and its form state survive
     * configuration changes and are shared by every composable below.
     */
    internal val viewModel by viewModels<AddApprovalRequestViewModel>()

    /**
     * Holds at most one shown dialog; the setter dismisses the previous dialog before storing the
     * new one, so a loading dialog is closed as soon as an error or overlap dialog takes its
     * place.
     */
    private var dialog: Dialog? = null
        set(value) {
            field?.dismiss()
            field = value
        }

    /**
     * The Compose tree is set first and the LiveData observers second; both work on the same view
     * model.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme(
                colors = MaterialTheme.colors.copy(background = colorResource(R.color.view_default_background))
            ) {
                MainView()
            }
        }

        // Observers are registered with this activity as lifecycle owner, so they only deliver
        // while it is started and are removed when it is destroyed.
        initData()
    }

    /**
     * The last dialog would otherwise outlive its window when the activity goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
    }

    private fun initData() {
        // Only a true value shows the loading dialog; false does nothing here, so that dialog
        // stays until another dialog replaces it or onDestroy dismisses it.
        viewModel.creatingRequest.observe(this) {
            if (it) dialog = Dialogs.showLoadingDialog(this, getString(R.string.add_request_view_adding))
        }
        // A true value ends the screen, and onDestroy then dismisses any dialog still showing.
        viewModel.requestCreated.observe(this) {
            if (it) finish()
        }
        // Null errors are ignored; a non-null error replaces whatever dialog is shown, including
        // the loading one.
        viewModel.error.observe(this) { e ->
            e?.let { dialog = Dialogs.showErrorDialog(this, e.prettyErrorMessage()) }
        }
        // The local val shadows the dialog property; both handlers get this activity and the new
        // dialog, and assigning it to this.dialog dismisses the previous one before show.
        viewModel.showOverlappingAbsenceDialog.observe(this) { availability ->
            val dialog = AbsenceOverlappingHolidaysDialog(this, availability)
            dialog.onOverrideClick = ConfirmOverlapAction(this, dialog)
            dialog.onSkipClick = DeclineOverlapAction(this, dialog)

            this.dialog = dialog
            this.dialog?.show()
        }
    }

    @Composable
    fun MainView() {
        // Both values are passed on as State objects, so MainViewContent reads them itself and
        // recomposes when the view model emits.
        val isLoading = viewModel.isLoading.collectAsState()
        val settings = viewModel.settings.collectAsState()

        // Only the navigation bar inset is handed to the content as padding; the toolbar sits in
        // topBar.
        Scaffold(
            contentWindowInsets = WindowInsets.navigationBars,
            topBar = {
                Toolbar(
                    title = stringResource(R.string.add_request_view_title),
                    onNavigationClick = CloseClicked(this@AddApprovalRequestActivity)
                )
            },
            content = { padding ->
                MainViewContent(padding, this@AddApprovalRequestActivity, isLoading, settings)
            }
        )
    }

    /**
     * The confirm button's action: it checks availability, and the request is sent from there.
     */
    internal fun mainViewConfirmClick(activity: AddApprovalRequestActivity): () -> Unit = CheckAvailabilityClicked(activity)

    /**
     * Shared section heading: small text drawn at 60% opacity so it reads as a label rather than a
     * value.
     */
    @Composable
    fun SectionTitle(text: String) {
        return Text(
            text = text,
            modifier = Modifier.alpha(0.6f),
            color = colorResource(R.color.text_dark),
            fontSize = 13.sp,
        )
    }

    /**
     * Draws one group of definitions as check boxes; the checked one is the definition currently
     * stored in settings.
     */
    @Composable
    fun DefinitionsSectionWithTitle(title: String, definitions: List<ApprovalRequestDefinition>) {
        val settings = viewModel.settings.collectAsState()

        return Column(
            modifier = Modifier,
            verticalArrangement = spacedBy(5.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // An empty group draws neither its title nor any box.
            if (definitions.isNotEmpty()) {
                SectionTitle(title)

                // Matching is by id, so an instance equal in id to the stored definition shows as
                // checked. Unchecking is ignored in onToggle, so tapping the checked box keeps it
                // selected, and since settings holds one definition, all groups act as one
                // single-choice list.
                definitions.forEach { definition ->
                    SettingButton.CheckBox(
                        name = definition.name,
                        isChecked = definition.id == settings.value.definition?.id,
                        onToggle = { checked ->
                            if (checked) viewModel.selectDefinition(definition)
                        }
                    )
                }
            }
        }
    }

    /**
     * These lists come from flows that need an initial value, so every group starts empty and
     * hidden until the view model emits its first list.
     */
    @Composable
    fun DefinitionSections() {
        val emptyDefinitions = viewModel.emptyDefinitions.collectAsState(initial = emptyList())
        val absenceDefinitions = viewModel.absenceDefinitions.collectAsState(initial = emptyList())
        val interventionDefinitions = viewModel.interventionDefinitions.collectAsState(initial = emptyList())
        val clockingDefinitions = viewModel.clockingDefinitions.collectAsState(initial = emptyList())
        val intervalDefinitions = viewModel.intervalDefinitions.collectAsState(initial = emptyList())

        return Column(
            modifier = Modifier.padding(top = 16.dp),
            verticalArrangement = spacedBy(25.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Groups appear in this fixed order: absence, clocking, interval, intervention, then
            // definitions of the empty kind.
            DefinitionsSectionWithTitle(stringResource(R.string.add_request_definitions_section_absence), absenceDefinitions.value)
            DefinitionsSectionWithTitle(stringResource(R.string.add_request_definitions_section_clocking), clockingDefinitions.value)
            DefinitionsSectionWithTitle(stringResource(R.string.add_request_definitions_section_interval), intervalDefinitions.value)
            DefinitionsSectionWithTitle(stringResource(R.string.add_request_definitions_section_intervention), interventionDefinitions.value)
            DefinitionsSectionWithTitle(stringResource(R.string.add_request_definitions_section_empty), emptyDefinitions.value)
        }
    }

    @Composable
    fun DateSection() {
        // Shows "/" until the view model's date text flow emits.
        val selectedDate = viewModel.selectedDateText.collectAsState(initial = "/")

        return Column(
            verticalArrangement = spacedBy(5.dp),
            horizontalAlignment = Alignment.Start
        ) {
            SectionTitle(stringResource(R.string.add_adjustment_view_date_section_title))

            // Tapping opens the range picker seeded from the stored dates; the chosen pair goes to
            // DateRangeSelected.
            SettingButton.Value(
                name = stringResource(R.string.add_request_date_input_hint),
                value = selectedDate.value,
                onClick = { showDatePicker(DateRangeSelected(this@AddApprovalRequestActivity)) }
            )
        }
    }

    @Composable
    fun DaysSection() {
        val settings = viewModel.settings.collectAsState()

        return Column(
            verticalArrangement = spacedBy(5.dp),
            horizontalAlignment = Alignment.Start
        ) {
            SectionTitle(stringResource(R.string.add_request_section_title_days))

            // Shows the title of the chosen period option, or "/" while none is set; tapping opens
            // the bottom sheet of options.
            SettingButton.Value(
                name = stringResource(R.string.add_request_insert_on),
                value = settings.value.periodOptions?.let { stringResource(it.titleRes) } ?: "/",
                onClick = { showPeriodOptionsMenu(PeriodOptionSelected(this@AddApprovalRequestActivity)) }
            )
        }
    }

    @Composable
    fun ValueSection() {
        val settings = viewModel.settings.collectAsState()
        val value = viewModel.valueText.collectAsState(initial = "/")

        // Whether the value dialog is open lives only in this composable, not in the view model,
        // so it is lost if the section leaves composition.
        val showDialog = remember { mutableStateOf(false) }

        Box(contentAlignment = Alignment.TopStart) {
            Column(
                verticalArrangement = spacedBy(5.dp),
                horizontalAlignment = Alignment.Start
            ) {
                SectionTitle(stringResource(R.string.add_adjustment_view_options_section_title))

                SettingButton.Value(
                    name = stringResource(R.string.add_adjustment_view_value),
                    value = value.value,
                    onClick = { showDialog.value = true }
                )
            }

            // The dialog is composed only while the flag is true; dismissing sets it false, which
            // drops the dialog's remembered sign and value, so each opening starts from "+" and an
            // empty or zero value.
            if (showDialog.value) {
                // The dialog type is picked when it opens: hours and minutes only when the
                // selected definition requires a time value, days when it does not or when no
                // definition is selected.
                if (settings.value.definition?.timeValueRequired == true) {
                    EnterValueInHoursMinutesDialog(showDialog)
                } else {
                    EnterValueInDaysDialog(showDialog)
                }
            }
        }
    }

    /**
     * Shows either one time button or a from and to pair, depending on showTimeRange.
     */
    @Composable
    fun TimeSection(showTimeRange: Boolean) {
        val context = LocalContext.current
        val settings = viewModel.settings.collectAsState()

        // This resource labels the first button, not the section: "from" in range mode, the
        // general time title otherwise. The heading below uses the time title in both modes.
        val sectionTitle = if (showTimeRange) {
            R.string.add_adjustment_view_date_from
        } else {
            R.string.add_request_section_title_time
        }

        return Column(
            verticalArrangement = spacedBy(5.dp),
            horizontalAlignment = Alignment.Start
        ) {
            SectionTitle(stringResource(R.string.add_request_section_title_time))

            // Range mode shows timeFrom, single mode shows time; null falls back to "/".
            // showTimeRange goes to TimeFromPickerAction so it works in the same mode the label
            // shows.
            SettingButton.Value(
                name = stringResource(sectionTitle),
                value = if (showTimeRange) {
                    settings.value.timeFrom?.getTimeString()
                } else {
                    settings.value.time?.getTimeString()
                } ?: "/",
                onClick = TimeFromPickerAction(context, settings, showTimeRange, this@AddApprovalRequestActivity)
            )

            // The "to" button exists only in range mode and always reads timeTo.
            if (showTimeRange) {
                SettingButton.Value(
                    name = stringResource(R.string.add_adjustment_view_date_to),
                    value = settings.value.timeTo?.getTimeString() ?: "/",
                    onClick = TimeToPickerAction(context, settings, this@AddApprovalRequestActivity)
                )
            }
        }
    }

    @Composable
    fun CommentSection() {
        // Local state is the field's source. It starts from the view model's comment each time
        // this section enters composition and pushes every edit to the view model.
        val commentValue = remember { mutableStateOf(viewModel.settings.value.comment ?: "") }

        Column(
            verticalArrangement = spacedBy(5.dp),
            horizontalAlignment = Alignment.Start
        ) {
            SectionTitle(stringResource(R.string.absence_comment))

            BasicTextField(
                value = commentValue.value,
                onValueChange = {
                    commentValue.value = it
                    viewModel.setComment(it)
                },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = colorResource(R.color.text_dark))
            )
            // BasicTextField draws no decoration, so this 1 dp box at 40% black serves as the
            // field's underline.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(colorResource(R.color.black).copy(alpha = 0.4f))
            )
        }
    }

    /**
     * Collects a signed value in days as text; the sign and the text are kept apart and handed as
     * State objects to EnterValueInDaysConfirm, which gets them at click time.
     */
    @Composable
    private fun EnterValueInDaysDialog(showDialog: MutableState<Boolean>) {
        // Starts at "+" to match NumberPrefixPicker's own default, because the picker reports only
        // changes, not its initial value.
        val selectedPrefix = remember { mutableStateOf("+") }
        val value = remember { mutableStateOf("") }

        val requester = remember { FocusRequester() }

        ComposeDialog(onDismissRequest = { showDialog.value = false }) {
            // Runs once when the dialog's own composition has the field, focusing it so the
            // keyboard opens straight away.
            LaunchedEffect(Unit) {
                requester.requestFocus()
            }
            Column(
                modifier = Modifier
                    .background(Color.White)
                    .padding(16.dp)
                    .fillMaxWidth(0.85f),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = spacedBy(8.dp)
            ) {
                Text(
                    text = stringResource(R.string.add_adjustment_view_enter_value),
                    modifier = Modifier.fillMaxWidth()
                )

                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = spacedBy(16.dp)) {
                    NumberPrefixPicker { prefix ->
                        selectedPrefix.value = prefix
                    }

                    // The decimal keyboard allows fractional days, but it only picks the keyboard;
                    // the text is not limited to numbers here.
                    TextField(
                        value = value.value,
                        onValueChange = { value.value = it },
                        modifier = Modifier.focusRequester(requester),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        colors = androidx.compose.material.TextFieldDefaults.textFieldColors(
                            backgroundColor = Color.Transparent,
                            cursorColor = colorResource(R.color.blue),
                            focusedIndicatorColor = colorResource(R.color.blue)
                        )
                    )
                }

                Buttons.MainButton(
                    text = stringResource(R.string.ok),
                    modifier = Modifier.fillMaxWidth(),
                    onClick = EnterValueInDaysConfirm(this@AddApprovalRequestActivity, showDialog, selectedPrefix, value)
                )
            }
        }
    }

    /**
     * Collects a signed time value as separate hours and minutes pickers plus a sign, all handed
     * as State objects to HoursMinutesConfirm.
     */
    @Composable
    private fun EnterValueInHoursMinutesDialog(showDialog: MutableState<Boolean>) {
        val selectedPrefix = remember { mutableStateOf("+") }
        val hours = remember { mutableStateOf(0) }
        val minutes = remember { mutableStateOf(0) }

        ComposeDialog(onDismissRequest = { showDialog.value = false }) {
            Column(
                modifier = Modifier
                    .background(Color.White)
                    .padding(16.dp)
                    .fillMaxWidth(0.85f),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = spacedBy(16.dp)
            ) {
                Text(
                    text = stringResource(R.string.add_adjustment_view_select_value),
                    modifier = Modifier.fillMaxWidth(),
                )

                Row(verticalAlignment = Alignment.Top, horizontalArrangement = spacedBy(16.dp)) {
                    NumberPrefixPicker { prefix ->
                        selectedPrefix.value = prefix
                    }

                    // Hours range 0 to 99 and minutes 0 to 59, so the largest size that can be
                    // chosen is 99 hours 59 minutes, with the sign kept apart in the prefix.
                    NumberPicker(
                        value = hours.value,
                        onValueChange = { value -> hours.value = value },
                        range = 0..99,
                        dividersColor = colorResource(R.color.blue)
                    )

                    NumberPicker(
                        value = minutes.value,
                        onValueChange = { value -> minutes.value = value },
                        range = 0..59,
                        dividersColor = colorResource(R.color.blue)
                    )
                }

                Buttons.MainButton(
                    text = stringResource(R.string.ok),
                    modifier = Modifier.fillMaxWidth(),
                    onClick = HoursMinutesConfirm(this@AddApprovalRequestActivity, showDialog, selectedPrefix, hours, minutes)
                )
            }
        }
    }

    @Composable
    private fun NumberPrefixPicker(onPrefixChange: (String) -> Unit) {
        val prefixes = listOf("+", "-")
        // The picker keeps its own copy of the sign and calls onPrefixChange only when the user
        // moves it, so a caller's starting prefix must also be "+" or the two would disagree until
        // the first change.
        val selectedPrefix = remember { mutableStateOf(prefixes.first()) }

        ListItemPicker(
            value = selectedPrefix.value,
            list = prefixes,
            onValueChange = { value ->
                selectedPrefix.value = value
                onPrefixChange(selectedPrefix.value)
            },
            dividersColor = colorResource(R.color.blue)
        )
    }

    /**
     * Draws the whole screen through MainView, so it needs this activity's view model to exist.
     */
    @Composable
    fun Preview() {
        MainView()
    }

    /**
     * Opens a date range picker preset to the stored range and passes the picked pair to listener;
     * a missing start or end falls back to now.
     */
    private fun showDatePicker(listener: (Pair<DateTime, DateTime>) -> Unit) {
        // Day fields are copied rather than the instant converted: 00:30 on some day at UTC+2 is
        // 22:30 of the day before in UTC, so converting millis would preset the picker one day
        // early.
        val dateStart = viewModel.settings.value.dateFrom ?: DateTime.now()
        val dateEnd = viewModel.settings.value.dateTo ?: DateTime.now()
        // The picker works with UTC midnight millis, so carry over only the calendar date
        val convertedDateStart = DateTime(DateTimeZone.UTC)
            .withYear(dateStart.year)
            .withMonthOfYear(dateStart.monthOfYear)
            .withDayOfMonth(dateStart.dayOfMonth)
        val convertedDateEnd = DateTime(DateTimeZone.UTC)
            .withYear(dateEnd.year)
            .withMonthOfYear(dateEnd.monthOfYear)
            .withDayOfMonth(dateEnd.dayOfMonth)

        val builder = MaterialDatePicker.Builder.dateRangePicker().setTitleText("")
        // MaterialDatePicker takes the androidx Pair, not Kotlin's Pair, so the millis are wrapped
        // here and unwrapped again in the listener.
        builder.setSelection(androidx.core.util.Pair(convertedDateStart.millis, convertedDateEnd.millis))
        val picker = builder.build()
        // Only the confirm button reports a choice; cancelling or dismissing leaves the settings
        // untouched.
        picker.addOnPositiveButtonClickListener { datePair ->
            val start = DateTime(datePair.first, DateTimeZone.UTC)
            val end = DateTime(datePair.second, DateTimeZone.UTC)
            listener(Pair(start, end))
        }
        picker.show(supportFragmentManager, null)
    }

    /**
     * Builds one sheet item per entry of the view model's period options, each with a listener
     * that carries its own option to onSelect.
     */
    private fun showPeriodOptionsMenu(onSelect: (PeriodOptionType) -> Unit) {
        val items = viewModel.periodOptions.map { option ->
            BottomSheetItem(
                context = this,
                title = getString(option.titleRes),
                onBottomSheetListener = PeriodOptionClickListener(onSelect, option)
            )
        }

        // A new sheet is created and shown on each call with the items just built, so it always
        // lists the current options.
        BottomSheetItemsDialog.newInstance(
            title = getString(R.string.absence_period_options_title),
            items = items
        ).show(supportFragmentManager, null)
    }
}
