/*
 * Shows a Compose screen where the user enters a server address and, optionally, separate API and
 * identity URLs, and hands each edit to ApiUrlConfigViewModel. Every field reads its text from a
 * view-model StateFlow collected as Compose state and writes each keystroke back through an update
 * method, so the view model holds the only copy of the input. The save button calls
 * saveAndContinue, and the outcome comes back only through the urlsConfigured and errorMessage
 * observers: success replaces the task with SplashActivity, while an error shows a toast. The
 * extra URL fields appear only while showAdditionalConfig is true, and the row under the address
 * field toggles it.
 */
package si.welvevio.views.apiUrlConfigurator

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import si.welvevio.R
import si.welvevio.views.common.compose.VerticalSpacer
import si.welvevio.views.splash.SplashActivity

/**
 * Hosts the configuration screen and reacts to the view model's results; it holds no input state
 * of its own.
 */
class ApiUrlConfigActivity : ComponentActivity() {

    /**
     * Created lazily by viewModels() and scoped to this activity, so the view model and the text
     * typed so far survive configuration changes such as rotation.
     */
    private val viewModel: ApiUrlConfigViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The UI is set before the observers are registered; both happen in onCreate, so the
        // observers are attached before the activity starts and can deliver results.
        setContent {
            MaterialTheme {
                MainView()
            }
        }
        initData()
    }

    /**
     * Initialize the data observers and other necessary data setup.
     *
     * This method initializes the data observers and other necessary data setup for the view. It sets up the
     * observers for the [ApiUrlConfigViewModel.urlsConfigured] and [ApiUrlConfigViewModel.errorMessage] LiveData
     * objects.
     */
    private fun initData() {
        // Observed with the activity as lifecycle owner, so callbacks arrive only while it is at
        // least started and stop when it is destroyed. A false value is ignored and leaves the
        // screen as it is.
        viewModel.urlsConfigured.observe(this) { success ->
            if (success) {
                navigateToSplashView()
            }
        }
        viewModel.errorMessage.observe(this) {
            // Each emitted message becomes a long toast, using the activity as context.
            Toast.makeText(this, it, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Navigate to the [SplashActivity].
     */
    private fun navigateToSplashView() {
        val intent = Intent(this, SplashActivity::class.java)
        // NEW_TASK together with CLEAR_TASK empties the current task before SplashActivity starts,
        // so pressing back from the splash screen cannot return here; finish() then ends this
        // activity explicitly.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK;
        startActivity(intent)
        finish()
    }

    @Composable
    fun MainView() {
        // Read through a delegate so MainView recomposes whenever the flag flips and
        // AnimatedVisibility below gets the new value.
        val showAdditionalConfig by viewModel.showAdditionalConfig.collectAsState()

        // verticalScroll lets the form scroll when the extra fields or the keyboard push it past
        // the screen height.
        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 40.dp)
                .verticalScroll(rememberScrollState())
        ) {
            LogoAndWelcomeText()

            ServerAddressInputView()

            // When hidden, the extra fields leave composition, but their values are kept because
            // they live in the view model; reopening the section shows them again.
            AnimatedVisibility(visible = showAdditionalConfig) {
                AdditionalConfigInputViews()
            }

            // Nothing is returned to the click handler. The result reaches the activity only
            // through the observers registered in initData.
            Button(
                onClick = {
                    viewModel.saveAndContinue()
                },
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 32.dp)
                    .height(44.dp)
                    .width(220.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(id = R.color.blue))
            ) {
                Text(
                    text = stringResource(id = R.string.api_url_config_view_save_button_title),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }

    /**
     * A logo and welcome text to be displayed at the top of a layout.
     *
     * This Composable function displays a logo image and a welcome message in a vertical orientation, with the
     * logo centered horizontally. The image is a logo with the application name, and the welcome message includes
     * a title and a description.
     *
     */
    @Composable
    private fun LogoAndWelcomeText() {
        Column {
            Image(
                painter = painterResource(id = R.drawable.ic_logo_with_name),
                contentDescription = null,
                modifier = Modifier
                    .height(56.dp)
                    .align(Alignment.CenterHorizontally)
            )

            // The text is positioned at the start of the column, and TextAlign.Center only matters
            // when the title wraps: then each line is centred within the text's own width.
            Text(
                text = stringResource(R.string.api_url_config_view_title),
                modifier = Modifier
                    .padding(top = 32.dp)
                    .align(Alignment.Start),
                color = colorResource(id = R.color.text_dark),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            Text(
                text = stringResource(R.string.api_url_config_view_description),
                modifier = Modifier
                    .padding(top = 24.dp)
                    .align(Alignment.Start),
                color = colorResource(id = R.color.text_dark),
                fontSize = 15.sp,
                textAlign = TextAlign.Start
            )
        }
    }

    /**
     * Displays the input view for the server address, including a text field for entering the address and
     * a button to toggle additional configuration options.
     */
    @Composable
    private fun ServerAddressInputView() {
        // The transparent background and indicator colours leave the border modifier on each field
        // as its only visible frame.
        val editTextColors = TextFieldDefaults.textFieldColors(
            textColor = colorResource(id = R.color.text_dark),
            backgroundColor = Color.Transparent,
            cursorColor = colorResource(id = R.color.blue),
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent
        )

        // Read via .value instead of a delegate; either way the State is read during composition,
        // so a new address triggers recomposition of this function.
        val addressUrl = viewModel.addressUrl.collectAsState().value
        // Remembered so the same source survives recompositions. It is passed to clickable with a
        // null indication, so tapping the row shows no ripple.
        val interactionSource = remember { MutableInteractionSource() }
        // Collected again here because the arrow icon below must match the expanded state that
        // MainView uses.
        val showAdditionalConfig by viewModel.showAdditionalConfig.collectAsState()

        Column {
            Text(
                text = stringResource(R.string.api_url_config_view_server_address_input),
                modifier = Modifier.padding(top = 32.dp),
                color = colorResource(id = R.color.text_dark),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )

            VerticalSpacer(4.dp)

            // A controlled field: each keystroke goes to updateAddressInput, and the text shown is
            // whatever the view model emits back. If the view model altered or rejected the input,
            // the field would show that result, not the raw keystroke.
            TextField(
                value = addressUrl,
                onValueChange = { viewModel.updateAddressInput(it) },
                modifier = Modifier
                    .border(
                        1.dp,
                        colorResource(id = R.color.grey200).copy(alpha = 0.4f),
                        shape = RoundedCornerShape(4.dp)
                    )
                    .fillMaxWidth(),
                placeholder = {
                    Text(
                        stringResource(R.string.api_url_config_view_server_address_placeholder),
                        color = colorResource(id = R.color.text_light)
                    )
                },
                singleLine = true,
                colors = editTextColors
            )

            VerticalSpacer(8.dp)
            Row(
                modifier = Modifier
                    .height(44.dp)
                    .clickable(interactionSource, null) {
                        // Only flips the flag in the view model. Both MainView and the arrow icon
                        // re-read it, so the section and the arrow always change together.
                        viewModel.toggleAdditionalConfig()
                    },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = stringResource(R.string.api_url_config_view_additional_config_button),
                    color = colorResource(id = R.color.blue),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )

                // The arrow points up while the section is open and down while it is closed. It
                // has no content description, so the text beside it is the row's only label.
                Image(
                    painter = painterResource(
                        id = if (showAdditionalConfig) R.drawable.ic_keyboard_arrow_up
                        else R.drawable.ic_keyboard_arrow_down
                    ),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(colorResource(id = R.color.blue)),
                    modifier = Modifier
                        .padding(start = 2.dp)
                        .size(20.dp)
                )
            }

            VerticalSpacer(8.dp)
        }
    }

    /**
     * Input fields for the custom API and identity URLs, showing the generated URLs as placeholders.
     */
    @Composable
    private fun AdditionalConfigInputViews() {
        val editTextColors = TextFieldDefaults.textFieldColors(
            textColor = colorResource(id = R.color.text_dark),
            backgroundColor = Color.Transparent,
            cursorColor = colorResource(id = R.color.blue),
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent
        )

        // The generated URLs are shown only as placeholders, which a TextField draws only while
        // its value is empty. Once the user types a custom URL, the generated one is no longer
        // visible.
        val generatedApiUrl by viewModel.generatedApiUrl.collectAsState()
        val generatedIdentityUrl by viewModel.generatedIdentityUrl.collectAsState()
        val customApiUrl by viewModel.customApiUrl.collectAsState()
        val customIdentityUrl by viewModel.customIdentityUrl.collectAsState()

        Column {
            // IntrinsicSize.Max sizes the row to its tallest child, the description text. That
            // bound lets the yellow stripe's fillMaxHeight stretch to the text's height; inside
            // the scrolling column it would otherwise have no finite height to fill.
            Row(
                modifier = Modifier
                    .border(
                        1.dp,
                        colorResource(id = R.color.grey200).copy(alpha = 0.4f),
                        shape = RoundedCornerShape(4.dp)
                    )
                    .height(IntrinsicSize.Max),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                Box(
                    modifier = Modifier
                        .background(
                            colorResource(id = R.color.yellow),
                            RoundedCornerShape(4.dp)
                        )
                        .width(4.dp)
                        .fillMaxHeight()
                )

                Text(
                    text = stringResource(R.string.api_url_config_view_additional_config_description),
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                    color = colorResource(id = R.color.text_dark),
                    fontSize = 15.sp
                )
            }

            Text(
                text = stringResource(R.string.api_url_config_view_api_input),
                modifier = Modifier.padding(top = 16.dp),
                color = colorResource(id = R.color.text_dark),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )

            VerticalSpacer(4.dp)

            // Custom API URL input; every edit goes to updateCustomApiUrl, while the generated API
            // URL is shown as the placeholder.
            TextField(
                value = customApiUrl,
                onValueChange = { viewModel.updateCustomApiUrl(it) },
                modifier = Modifier
                    .border(
                        1.dp,
                        colorResource(id = R.color.grey200).copy(alpha = 0.4f),
                        shape = RoundedCornerShape(4.dp)
                    )
                    .fillMaxWidth(),
                placeholder = {
                    Text(
                        generatedApiUrl,
                        color = colorResource(id = R.color.text_light)
                    )
                },
                singleLine = true,
                colors = editTextColors
            )

            Text(
                text = stringResource(id = R.string.api_url_config_view_identity_input),
                modifier = Modifier.padding(top = 16.dp),
                color = colorResource(id = R.color.text_dark),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )

            VerticalSpacer(4.dp)

            // Identity URL input, wired the same way: edits go to updateCustomIdentityUrl, and
            // generatedIdentityUrl is shown as the placeholder.
            TextField(
                value = customIdentityUrl,
                onValueChange = { viewModel.updateCustomIdentityUrl(it) },
                modifier = Modifier
                    .border(
                        1.dp,
                        colorResource(id = R.color.grey200).copy(alpha = 0.4f),
                        shape = RoundedCornerShape(4.dp)
                    )
                    .fillMaxWidth(),
                placeholder = {
                    Text(
                        generatedIdentityUrl,
                        color = colorResource(id = R.color.text_light)
                    )
                },
                singleLine = true,
                colors = editTextColors
            )
        }
    }

    /**
     * Composable function to preview the main view.
     */
    @Composable
    private fun Preview() {
        // Wraps MainView in the same theme as onCreate, so it renders with the activity's view
        // model and its current state.
        MaterialTheme {
            MainView()
        }
    }
}
