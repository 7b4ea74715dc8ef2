/*
 * Shows a list of tappable actions in a Material bottom sheet drawn with Compose, optionally
 * topped by a search field and with a star toggle on each row. Callers build it through
 * newInstance, which packs the Action list into the fragment's arguments. The rows come from the
 * fragment's ActionsViewModel state flow, and every edit in the search field goes to setQuery.
 * onCreate sets the dialog style and closes a sheet whose actions lost their callbacks,
 * onCreateDialog makes the sheet open fully expanded, and onCreateView hosts MainContent in a
 * ComposeView. Tapping a row runs its onTap and then dismisses, while tapping the star only flips
 * that row's local state and reports the new value.
 */
package si.welvevio.views.home.actionsBottomSheet

import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.viewModels
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.io.Serializable
import si.welvevio.R
import si.welvevio.extensions.noRippleClickable
import si.welvevio.views.common.compose.WelvevioDivider

/**
 * Row height in dp. The divider is drawn inside this height, not added to it.
 */
private const val BUTTON_HEIGHT = 60

/**
 * Height in dp of the search strip. The 32 dp outlined box and the text field are centered inside
 * it.
 */
private const val SEARCH_HEIGHT = 80

class ActionsBottomSheet : BottomSheetDialogFragment() {
    /**
     * Sent through the arguments Bundle by newInstance, which is why the class and every field it
     * carries must be Serializable. The callbacks hold the caller and are left out (transient), so
     * a sheet brought back after the process was killed has none and closes.
     */
    data class Action(
        val id: String,
        val title: String,
        val showIndicator: Boolean = false,
        val indicatorColor: Int = android.graphics.Color.argb(0, 0, 0, 0),
        val enabled: Boolean = true,
        val isFavorited: Boolean? = null,
        @Transient val onTap: (() -> Unit)?,
        @Transient val onFavoriteTap: ((isFavorited: Boolean) -> Unit)? = null
    ) : Serializable

    /**
     * Scoped to this fragment through viewModels(), so it outlives configuration changes and is
     * the one instance that every composable here reads.
     */
    private val viewModel: ActionsViewModel by viewModels()

    companion object {
        // Key under which newInstance stores the list in the arguments Bundle.
        const val ARG_BUTTON_DATA = "argButtonData"

        // Takes an ArrayList because putSerializable needs a Serializable value. Each Action in it
        // is Serializable too, with its lambdas dropped.
        fun newInstance(buttons: ArrayList<Action>): ActionsBottomSheet {
            return ActionsBottomSheet().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_BUTTON_DATA, buttons)
                }
            }
        }
    }

    /**
     * A BottomSheetDialog normally opens collapsed at its peek height. setStateExpanded adds a
     * show listener that opens it fully instead, and because the listener is attached before the
     * dialog is shown, it also fires on the first show.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        setStateExpanded(dialog)

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The ComposeView is the fragment's whole view. The theme overrides only background and
        // surface, so the Surface in MainContent takes the app's white background resource.
        return ComposeView(requireContext()).apply {
            setContent {
                MaterialTheme(
                    colors = MaterialTheme.colors.copy(
                        background = colorResource(R.color.view_white_background),
                        surface = colorResource(R.color.view_white_background)
                    )
                ) {
                    MainContent()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before onCreateDialog builds the dialog, or the style is not applied.
        setStyle(STYLE_NORMAL, R.style.ClockActionsDialogStyle)
        // Back without its callbacks (see Action), the sheet has nothing to run.
        if (viewModel.getActions().value.any { it.onTap == null }) dismiss()
    }

    @Composable
    private fun MainContent() {
        // Collected as Compose state, so each new list the view model publishes recomposes the
        // sheet.
        val actions = viewModel.getActions().collectAsState()
        // Starts unbounded so the first layout is not capped, and after that it tracks the
        // Surface's measured height.
        var maxHeight by remember { mutableStateOf(Dp.Infinity) }

        Surface(
            modifier = Modifier
                .nestedScroll(rememberViewInteropNestedScrollConnection())
                .onGloballyPositioned { coordinates ->
                    // Layout size is in pixels, the state holds dp
                    maxHeight = (coordinates.size.height / Resources.getSystem().displayMetrics.density).dp
                }
                .padding(bottom = 10.dp)
        ) {
            // The measured size is taken before the 10 dp bottom padding is applied, so it
            // includes that padding and is subtracted here. Example: a Surface measured at 500 dp
            // caps the column at 490 dp, the space left above the padding.
            Column(
                modifier = Modifier.heightIn(0.dp, maxHeight - 10.dp)
            ) {
                // Drawn above the list and outside the LazyColumn, so it stays in place while the
                // rows scroll. Whether it shows is decided by the view model.
                if (viewModel.showSearchBar) SearchBar()
                val actionList = actions.value
                // A null list draws nothing under the search bar, while an empty list draws
                // EmptyState in place of the rows.
                if (actionList != null) {
                    if (actionList.isNotEmpty()) {
                        LazyColumn(modifier = Modifier) {
                            // Keyed by id, so a row's remembered star goes with its action when a
                            // query moves the actions.
                            items(actionList, key = { it.id }) { action ->
                                Button(action)
                            }
                        }
                    } else {
                        EmptyState()
                    }
                }
            }
        }
    }

    @Composable
    private fun Button(action: Action) {
        // Local copy of the star state, so the icon changes as soon as it is tapped. It is taken
        // from isFavorited only when the row first composes, and a null value hides the star.
        var actionFavoriteState by remember { mutableStateOf(action.isFavorited) }

        Column(
            modifier = Modifier
                .height(BUTTON_HEIGHT.dp)
                .clickable {
                    // onTap runs before dismiss, and a null onTap only dismisses. enabled changes
                    // only how the row looks, because this handler never checks it.
                    action.onTap?.invoke()
                    dismiss()
                }
        ) {
            // Weight 1 gives the row whatever part of the 60 dp the divider leaves.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Spacer(Modifier.width(24.dp))

                // The dot and its spacer take 20 dp before the title. A disabled action still
                // keeps the dot but paints it transparent, so its title lines up with enabled rows
                // that show a dot.
                if (action.showIndicator) {
                    Box(
                        modifier = Modifier
                            .size(10.dp)
                            .clip(CircleShape)
                            .background(
                                if (action.enabled) Color(action.indicatorColor)
                                else Color.Transparent
                            )
                    )

                    Spacer(Modifier.width(10.dp))
                }

                // Weight 1 lets the title fill the width left by the dot and the star. It wraps to
                // two lines and then ends in an ellipsis, and a disabled title is drawn at 40%
                // opacity.
                Text(
                    text = action.title,
                    modifier = Modifier
                        .alpha(if (action.enabled) 1f else .4f)
                        .weight(1f),
                    color = colorResource(R.color.text_dark),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )

                // Drawn only when the action came with a favorite state. isFavorited here is the
                // current local value, not the one in the Action.
                actionFavoriteState?.let { isFavorited ->
                    val tintColor = if (isSystemInDarkTheme()) {
                        colorResource(R.color.grey600)
                    } else {
                        colorResource(R.color.grey400)
                    }
                    val filledColor = if (isSystemInDarkTheme()) {
                        Color(android.graphics.Color.parseColor("#8C9399"))
                    } else {
                        colorResource(R.color.grey600)
                    }

                    val icon = if (isFavorited) {
                        painterResource(R.drawable.ic_star_filled)
                    } else {
                        painterResource(R.drawable.ic_star_empty)
                    }
                    // A filled star takes filledColor and an empty one takes tintColor, and each
                    // of these is picked by whether the system is in dark mode.
                    val iconColor = if (isFavorited) filledColor else tintColor

                    Icon(
                        painter = icon,
                        contentDescription = "Favorite button",
                        modifier = Modifier
                            .padding(horizontal = 24.dp)
                            .noRippleClickable {
                                // The local state is updated before the callback runs, so the icon
                                // flips even when onFavoriteTap is null.
                                val newState = !isFavorited
                                actionFavoriteState = newState
                                action.onFavoriteTap?.invoke(newState)
                            },
                        tint = iconColor
                    )
                }
            }

            // Ends every row, including the last one.
            WelvevioDivider()
        }
    }

    @Composable
    private fun SearchBar() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(SEARCH_HEIGHT.dp)
                .background(colorResource(R.color.searchbar_background)),
            contentAlignment = Alignment.Center
        ) {
            // The outline and the text field share this horizontal padding, so their edges line
            // up.
            val padding = 16.dp

            val shape = RoundedCornerShape(10.dp)
            // This box only draws the rounded, bordered outline. The TextField below is stacked
            // over it in the same centered Box, with a transparent background and no indicator
            // lines, so the outline is the only frame that shows.
            Box(
                modifier = Modifier
                    .height(32.dp)
                    .fillMaxWidth()
                    .padding(horizontal = padding)
                    .clip(shape)
                    .background(colorResource(R.color.searchbar_background))
                    .border(
                        width = 1.dp,
                        color = colorResource(R.color.searchbar_border),
                        shape = shape
                    )
            )

            // The typed text is held here and not read back from the view model. Each change is
            // stored and also sent to setQuery.
            var searchInput by remember { mutableStateOf("") }

            TextField(
                value = searchInput,
                onValueChange = { text ->
                    searchInput = text
                    viewModel.setQuery(text)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = padding),
                placeholder = {
                    Text(stringResource(android.R.string.search_go))
                },
                leadingIcon = {
                    Icon(Icons.Filled.Search, contentDescription = null)
                },
                singleLine = true,
                colors = TextFieldDefaults.textFieldColors(
                    textColor = colorResource(R.color.text_dark),
                    backgroundColor = Color.Transparent,
                    cursorColor = colorResource(R.color.blue_dark),
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    disabledIndicatorColor = Color.Transparent,
                    errorIndicatorColor = Color.Transparent
                )
            )
        }
    }

    @Composable
    private fun EmptyState() {
        // The vertical padding makes this block at least 388 dp tall (160 + 160 + 60 icon + 8
        // spacer) plus the text line. That height then sets the sheet's height when there are no
        // rows.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 160.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(R.drawable.ic_alert),
                contentDescription = null,
                modifier = Modifier.size(60.dp)
            )

            Spacer(Modifier.height(8.dp))

            Text(
                text = stringResource(R.string.clock_actions_search_empty),
                color = colorResource(R.color.text_dark),
                fontSize = 17.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }

    /**
     * The rows are built directly here, so they bypass the view model's list. Their empty ids are
     * never used as keys, since the rows sit in a plain Column.
     */
    @Composable
    @Preview(showBackground = true, device = "id:Nexus 5")
    fun ActionsPreview() {
        Surface {
            Column {
                SearchBar()

                // The positional arguments fill id, title, showIndicator and indicatorColor, in
                // that order.
                Button(
                    Action(
                        "",
                        "Button with indicator",
                        true,
                        colorResource(R.color.red).toArgb(),
                        onTap = {}
                    )
                )

                // The fifth positional argument is enabled, so this row is drawn disabled.
                Button(
                    Action(
                        "",
                        "Button with indicator (Disabled)",
                        true,
                        colorResource(R.color.red).toArgb(),
                        false,
                        onTap = {}
                    )
                )

                Button(
                    Action(
                        "",
                        "Normal button",
                        onTap = {}
                    )
                )

                Button(
                    Action(
                        "",
                        "Normal button (Disabled)",
                        enabled = false,
                        onTap = {}
                    )
                )

                Button(
                    Action(
                        "",
                        "Button with favorites action (favorited)",
                        isFavorited = true,
                        onTap = {}
                    )
                )

                Button(
                    Action(
                        "",
                        "Button with favorites action (unfavorited) and long text",
                        isFavorited = false,
                        onTap = {}
                    )
                )
            }
        }
    }

    /**
     * Shows the sheet as it looks when the action list is empty.
     */
    @Composable
    @Preview(showBackground = true, device = "id:Nexus 5")
    fun EmptyStatePreview() {
        Surface {
            Column {
                SearchBar()

                EmptyState()
            }
        }
    }

    /**
     * Finds the sheet's container through the Material library's design_bottom_sheet id and sets
     * its behavior to expanded each time the dialog is shown. The cast relies on
     * BottomSheetDialogFragment creating a BottomSheetDialog in super.onCreateDialog.
     */
    private fun setStateExpanded(dialog: Dialog) {
        dialog.setOnShowListener { it ->
            val bottomSheetDialog = it as BottomSheetDialog
            val frameLayout =
                bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
            BottomSheetBehavior.from(frameLayout).state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
