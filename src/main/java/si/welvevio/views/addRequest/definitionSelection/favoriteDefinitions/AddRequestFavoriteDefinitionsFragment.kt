/*
 * A fragment that renders its whole screen in Compose: a toolbar over the favourite-definitions
 * list, themed with the app's default background. It does no navigation itself; the host assigns
 * three callbacks, and the toolbar and list taps forward to them. The list reads a view model
 * shared with the activity.
 */
package si.welvevio.views.addRequest.definitionSelection.favoriteDefinitions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import si.welvevio.R
import si.welvevio.models.api.BaseDefinition
import si.welvevio.views.addRequest.definitionSelection.RequestDefinitionSelectionViewModel
import si.welvevio.views.common.compose.Toolbar

/**
 * The first screen of adding a request: the favourite definitions, and a way to all of them.
 */
class AddRequestFavoriteDefinitionsFragment : Fragment() {

    /**
     * Set by the host; while unset, the back tap and the taps on the list do nothing.
     */
    var onBackClick: (() -> Unit)? = null
    /**
     * Invoked from the list's link to all definitions; a null value drops the tap.
     */
    var navigateToAllDefinitions: (() -> Unit)? = null
    /**
     * Receives the definition that the list screen passes up when a definition is tapped.
     */
    var navigateToRequestForm: ((definition: BaseDefinition) -> Unit)? = null

    /**
     * Scoped to the activity, so favourites toggled on the all-definitions screen show here.
     */
    private val viewModel: RequestDefinitionSelectionViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                // Copies the default Material colours and overrides only background, so the
                // Scaffold behind the list uses the app's view background.
                MaterialTheme(
                    colors = MaterialTheme.colors.copy(
                        background = colorResource(id = R.color.view_default_background)
                    )
                ) {
                    MainView()
                }
            }
        }
    }

    @Composable
    fun MainView() {
        // Each callback property is read at tap time, not captured at composition, so the host may
        // set the callbacks after the view is created.
        Scaffold(topBar = {
            Toolbar(
                title = stringResource(R.string.add_request_view_title),
                onNavigationClick = {
                    onBackClick?.invoke()
                }
            )
        }) {
            // Applying the Scaffold's inner padding keeps the list below the toolbar.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(it),
                contentAlignment = Alignment.TopStart
            ) {
                // Wrapping the nullable properties in lambdas gives the screen non-null parameters
                // while still reading the current fragment property on each tap.
                AddRequestFavoriteDefinitionsScreen(
                    viewModel = viewModel,
                    onNavigateToAllDefinitions = {
                        navigateToAllDefinitions?.invoke()
                    },
                    onNavigateToRequestForm = { definition ->
                        navigateToRequestForm?.invoke(definition)
                    }
                )
            }
        }
    }

}
