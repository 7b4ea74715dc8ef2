/*
 * Shows a full list of request definitions as a Compose screen inside a fragment. onCreateView
 * returns a ComposeView whose theme overrides only the background colour, and MainView puts a
 * toolbar above the definitions screen. Back and definition taps go to the two callback
 * properties, which the host assigns; when one is null, that tap does nothing.
 */
package si.welvevio.views.addRequest.definitionSelection.allDefinitions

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

class AddRequestAllDefinitionsFragment : Fragment() {

    /**
     * Invoked from the toolbar's navigation button; the fragment does no back navigation of its
     * own.
     */
    var onBackClick: (() -> Unit)? = null
    var navigateToRequestForm: ((definition: BaseDefinition) -> Unit)? = null

    /**
     * Scoped to the activity, so other fragments of the same activity get this same view model
     * instance.
     */
    private val viewModel: RequestDefinitionSelectionViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                // Copies the current colours and replaces only the background.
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
        Scaffold(topBar = {
            Toolbar(
                title = stringResource(R.string.clocking_button_more),
                onNavigationClick = {
                    onBackClick?.invoke()
                }
            )
        }) {
            // The Scaffold's inner padding keeps the list from sitting underneath the toolbar.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(it),
                contentAlignment = Alignment.TopStart
            ) {
                AddRequestAllDefinitionsScreen(viewModel = viewModel) { definition ->
                    navigateToRequestForm?.invoke(definition)
                }
            }
        }
    }

}
