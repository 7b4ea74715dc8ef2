/*
 * Shows a titled card listing one day's clockings, absences or adjustments, with one Compose row
 * per item or a single italic message when the list is empty. Each public setter clears the
 * content area and then builds every row, so the latest call replaces what was shown before. All
 * rows share one selection state, whose flow is collected while the view is attached and passed on
 * to onEventSelected. A row's delete action passes that row's id to the listener given to
 * setOnDeleteClickListener, if one is set.
 */
package si.welvevio.views.history

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import si.welvevio.R
import si.welvevio.extensions.addVerticalSpacer
import si.welvevio.extensions.getTimeString
import si.welvevio.helpers.TextFormatter
import si.welvevio.helpers.dpToPx
import si.welvevio.helpers.getViewScope
import si.welvevio.models.api.Adjustment
import si.welvevio.models.api.ApprovalStatus
import si.welvevio.models.api.UserCalculations

class EventListView : LinearLayout {
    private val titleTextView by lazy {
        TextView(context).apply {
            setTextColor(ContextCompat.getColor(context, R.color.text_light))
            textSize = 13f
            isAllCaps = true
            setTypeface(null, Typeface.BOLD)
            gravity = Gravity.START
        }
    }

    private val contentLayout by lazy {
        LinearLayout(context).apply {
            orientation = VERTICAL
        }
    }

    private val emptyTextView by lazy {
        TextView(context).apply {
            textSize = 17f
            setTypeface(null, Typeface.ITALIC)
            setTextColor(ContextCompat.getColor(context, R.color.text_dark))
            gravity = Gravity.START
        }
    }

    /**
     * Allow or block the deletion of events.
     */
    var canDeleteEvents = true
    /**
     * Read through ?. when a row's delete action fires, so a listener set after the rows are built
     * is still used.
     */
    private var onClickDelete: ((id: String) -> Unit)? = null
    /**
     * A single selection holder owned by this view and handed to every row, so selecting one row
     * is seen by all of them.
     */
    private val state = SelectedEventState()
    /**
     * Receives the current selection on each emission, null meaning nothing is selected, and may
     * be assigned at any time.
     */
    var onEventSelected: ((id: String?) -> Unit)? = null

    /**
     * Title setter.
     */
    var title: String? = null
        set(value) {
            field = value
            titleTextView.text = value
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defAttrs: Int) : super(context, attrs, defAttrs)

    init {
        setBackgroundColor(ContextCompat.getColor(context, R.color.card_background))
        orientation = VERTICAL
        contentLayout.gravity = Gravity.CENTER_HORIZONTAL
        contentLayout.setPadding(0, dpToPx(context, 8.0), 0, dpToPx(context, 8.0))

        addView(titleTextView)
        (titleTextView.layoutParams as LayoutParams).apply {
            // Sets 12dp top padding on the whole card, not on the title.
            this@EventListView.setPadding(0, dpToPx(context, 12.0), 0,  0)
            marginStart = dpToPx(context, 16.0)
            titleTextView.layoutParams = this
        }
        addVerticalSpacer(4.0)

        addView(contentLayout)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // A StateFlow sends its current value as soon as collection starts, so onEventSelected is
        // called right away with the present selection, which is null before any row is picked.
        // Each attach starts a new collection.
        getViewScope(this).launch {
            state.selectedEventId.collect {
                onEventSelected?.invoke(it)
            }
        }
    }

    fun setOnDeleteClickListener(onClick: (id: String) -> Unit) {
        onClickDelete = onClick
    }

    fun setClockingEvents(clockings: List<UserCalculations.DailyCalculation.Clocking>, emptyText: String) {
        // Must run first, because emptyTextView is one reused instance and adding it again while
        // it still has a parent would throw.
        reset()

        if (clockings.isNotEmpty()) {
            for (clocking in clockings) {
                add(clocking)
            }
        } else {
            addEmptyTextView(emptyText)
        }
    }

    fun setAbsenceEvents(absences: List<UserCalculations.DailyCalculation.Absence>, emptyText: String) {
        reset()

        if (absences.isNotEmpty()) {
            for (absence in absences) {
                add(absence)
            }
        } else {
            addEmptyTextView(emptyText)
        }
    }

    fun setAdjustments(adjustments: List<Adjustment>, emptyText: String) {
        reset()

        if (adjustments.isNotEmpty()) {
            for (adjustment in adjustments) {
                add(adjustment)
            }
        } else {
            addEmptyTextView(emptyText)
        }
    }

    private fun reset() {
        contentLayout.removeAllViews()
    }

    fun deselectAll() {
        // Always ends with no selection: if one is selected, null differs from it and is stored;
        // if none is, null stays.
        state.update(eventId = null)
    }

    private fun add(clocking: UserCalculations.DailyCalculation.Clocking) {
        // Pending clockings show the status title, are italic, cannot be selected, and keep a
        // delete action even when canDeleteEvents is false.
        val isPending = clocking.status == ApprovalStatus.Pending
        // The !! cannot fail here, since isPending already shows the status is Pending.
        val pendingText = if (isPending) " (${context.getString(clocking.status!!.getTitle())})" else ""

        addEventView(
            eventId = clocking.id,
            value = TextFormatter.timeStringWithLowerFontAmPm_Compose(getTimeString(clocking.timeStamp), 12.5.sp),
            description = AnnotatedString("${clocking.name}$pendingText"),
            descriptionInItalic = isPending,
            allowSelection = !isPending,
            overrideDeleteSetting = isPending
        )
    }

    private fun add(absence: UserCalculations.DailyCalculation.Absence) {
        val isPending = absence.status == ApprovalStatus.Pending
        // A partial absence shows its from and to times on two lines, and any other absence,
        // including one where isPartialAbsence is null, shows an empty value. Absence rows are
        // never selectable, because allowSelection keeps its default.
        val value = AnnotatedString(text = if (absence.isPartialAbsence == true) {
            TextUtils.concat(
                TextFormatter.timeStringWithLowerFontAmPm(absence.partialTimeFrom?.let {
                    getTimeString(it)
                }),
                "\n",
                TextFormatter.timeStringWithLowerFontAmPm(absence.partialTimeTo?.let {
                    getTimeString(it)
                }),
            )
        } else {
            ""
        }.toString())
        val pendingText = if (isPending) " (${context.getString(absence.status!!.getTitle())})" else ""

        addEventView(
            eventId = absence.id,
            value = value,
            description = AnnotatedString("${absence.name}$pendingText"),
            descriptionInItalic = isPending,
            overrideDeleteSetting = isPending
        )
    }

    private fun add(adjustment: Adjustment) {
        val isPending = adjustment.getStatus() == ApprovalStatus.Pending
        // For a partial adjustment this yields ": <from> - <to>", which goes after the adjustment
        // name and before any pending suffix.
        val isPartialAdjustmentText = if (adjustment.isPartial) {
            TextUtils.concat(
                ": ",
                TextFormatter.timeStringWithLowerFontAmPm(getTimeString(adjustment.partialTimeFrom)),
                " - ",
                TextFormatter.timeStringWithLowerFontAmPm(getTimeString(adjustment.partialTimeTo)),
            )
        } else {
            ""
        }
        val pendingText = if (isPending) " (${context.getString(adjustment.getStatus()!!.getTitle())})" else ""

        addEventView(
            eventId = adjustment.id,
            value = AnnotatedString(adjustment.getFormattedValueText()),
            description = AnnotatedString(TextUtils.concat(
                SpannableString(adjustment.adjustmentName),
                isPartialAdjustmentText,
                pendingText
            ).toString()),
            descriptionInItalic = isPending,
            overrideDeleteSetting = isPending
        )
    }

    private fun addEventView(
        eventId: String,
        value: AnnotatedString,
        description: AnnotatedString,
        descriptionInItalic: Boolean = false,
        allowSelection: Boolean = false,
        overrideDeleteSetting: Boolean = false
    ) {
        // Deletion is shown when canDeleteEvents is true or the row is pending. canDeleteEvents is
        // a plain field rather than Compose state, so changing it does not by itself update rows
        // already shown.
        val eventView = ComposeView(context).apply {
            setContent {
                EventView(
                    eventId,
                    value,
                    description,
                    descriptionInItalic,
                    canDeleteEvents || overrideDeleteSetting,
                    allowSelection,
                    state
                ) {
                    onClickDelete?.invoke(eventId)
                }
            }
        }
        // Added before the params are changed, because addView is what gives the row the
        // LinearLayout params the cast below needs.
        contentLayout.addView(eventView)

        (eventView.layoutParams as LayoutParams).apply {
            marginStart = dpToPx(context, 1.0)
            marginEnd = dpToPx(context, 1.0)
            eventView.layoutParams = this
        }
        // A 6dp spacer follows every row, including the last, and is also cleared by reset.
        contentLayout.addVerticalSpacer(6.0)
    }

    private fun addEmptyTextView(text: String) {
        emptyTextView.text = text
        // The content area holds only this message, since the setters call it only for an empty
        // list.
        contentLayout.addView(emptyTextView)

        (emptyTextView.layoutParams as LayoutParams).apply {
            bottomMargin = dpToPx(context, 8.0)
            topMargin = dpToPx(context, 8.0)
            marginStart = dpToPx(context, 12.0)
            emptyTextView.layoutParams = this
        }
    }

    /**
     * Keeps the selected event id, with null meaning none is selected, and exposes it read-only to
     * the view and the rows.
     */
    class SelectedEventState : ViewModel() {
        private val _selectedEventId = MutableStateFlow<String?>(null)
        val selectedEventId: StateFlow<String?>
            get() = _selectedEventId.asStateFlow()

        /**
         * Toggles the selection. Picking the id that is already selected clears it, and any other
         * id replaces it. With "a" selected, update("a") gives null and update("b") gives "b".
         */
        fun update(eventId: String?) {
            if (_selectedEventId.value == eventId) {
                _selectedEventId.value = null
            } else {
                _selectedEventId.value = eventId
            }
        }

    }
}
