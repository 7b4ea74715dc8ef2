/*
 * Shows a fallback username and password sign-in screen built with Jetpack Compose and hands the
 * entered credentials to LoginFallbackViewModel. The text of both fields and the
 * password-visibility flag live in local composable state. The view model's loginInProgress
 * StateFlow disables the inputs and the button while a request runs. The activity observes the
 * view model's success and error streams: success opens MainActivity and closes this screen, while
 * an error shows a dialog and leaves the form in place for another try. The toolbar's close icon
 * finishes the activity without signing in.
 */
package si.welvevio.views.loginFallback

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import si.welvevio.R
import si.welvevio.helpers.Dialogs
import si.welvevio.views.common.compose.Toolbar
import si.welvevio.views.navigation.MainActivity

class LoginFallbackActivity : ComponentActivity() {

    /**
     * Created lazily on first access and scoped to this activity, so an in-flight login and its
     * state outlive configuration changes such as rotation.
     */
    private val viewModel by viewModels<LoginFallbackViewModel>()

    // MARK: - Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The UI is set first and the observers are registered after it; both happen in onCreate,
        // so each new activity instance rebuilds the screen and re-attaches to the same view
        // model.
        setContent {
            // Copies the default Material colors and overrides only the background, so every other
            // color stays at its theme default.
            MaterialTheme(colors = MaterialTheme.colors.copy(
                background = colorResource(id = R.color.view_white_background),
            )) {
                MainView()
            }
        }

        // Uses the activity as lifecycle owner, so callbacks arrive only while the activity is at
        // least started and are dropped automatically when it is destroyed.
        initData()
    }

    private fun initData() {
        // The emitted value is ignored; any emission counts as success and triggers navigation.
        viewModel.loginSuccessful.observe(this) {
            navigateToMainView()
        }
        // Each emitted error opens its own dialog; nothing here clears the fields, so the user can
        // correct them and retry.
        viewModel.error.observe(this) { error ->
            Dialogs.showErrorDialog(this, error.prettyErrorMessage())
        }
    }

    /**
     * Reads viewModel directly, so it only works inside a live instance of this activity.
     */
    @Composable
    fun MainView() {
        val blue = colorResource(id = R.color.blue)
        // Remove default TextField background and indicator
        val textFieldColors = TextFieldDefaults.textFieldColors(
            textColor = colorResource(id = R.color.text_dark),
            cursorColor = blue,
            backgroundColor = Color.Transparent,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
        )

        // remember keeps these values across recompositions but not across configuration changes,
        // so rotating the device clears both fields and hides the password again.
        var usernameInputText by remember { mutableStateOf("") }
        var passwordInputText by remember { mutableStateOf("") }
        var isShowingPassword by remember { mutableStateOf(false) }

        // Collected as Compose state, so each change to the flag recomposes the screen and toggles
        // the enabled state of both fields and the button together.
        val loginInProgress by viewModel.loginInProgress.collectAsState()

        Scaffold(
            topBar = {
                Toolbar(title = stringResource(R.string.app_name),
                    backIconSrc = Icons.Filled.Close, onNavigationClick = { finish() })
            },
        ) {
            // Applies the Scaffold's inner padding first so the content starts below the toolbar,
            // then adds the screen's own margins.
            Box(modifier = Modifier
                .padding(it)
                .padding(horizontal = 16.dp, vertical = 28.dp)
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(32.dp), modifier = Modifier.fillMaxWidth()) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_logo_with_name),
                        contentDescription = null,
                        modifier = Modifier
                            .height(56.dp)
                            .align(alignment = Alignment.CenterHorizontally)
                    )
                    Text(text = stringResource(id = R.string.login_fallback_view_title), fontSize = 20.sp,
                        fontWeight = FontWeight.Bold, color = colorResource(id = R.color.text_dark),
                        modifier = Modifier.padding(start = 6.dp))
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(text = stringResource(id = R.string.login_fallback_view_username), fontSize = 14.sp,
                            fontWeight = FontWeight.Bold, color = colorResource(id = R.color.text_light))
                        // The Email keyboard type only changes the on-screen keyboard layout; the
                        // field accepts any text and performs no validation.
                        TextField(
                            value = usernameInputText, onValueChange = { usernameInputText = it },
                            modifier = Modifier
                                .border(
                                    width = 1.dp,
                                    color = colorResource(id = R.color.grey200).copy(alpha = 0.4f),
                                    shape = RoundedCornerShape(4.dp)
                                )
                                .fillMaxWidth(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                            enabled = !loginInProgress,
                            singleLine = true,
                            colors = textFieldColors,
                        )
                    }
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(text = stringResource(id = R.string.login_fallback_view_password), fontSize = 14.sp,
                            fontWeight = FontWeight.Bold, color = colorResource(id = R.color.text_light))
                        // The Box stacks the visibility icon on top of the password field, pinned
                        // to its end edge.
                        Box {
                            TextField(
                                value = passwordInputText, onValueChange = { passwordInputText = it },
                                modifier = Modifier
                                    .border(
                                        width = 1.dp,
                                        color = colorResource(id = R.color.grey200).copy(alpha = 0.4f),
                                        shape = RoundedCornerShape(4.dp)
                                    )
                                    .fillMaxWidth(),
                                visualTransformation = if (isShowingPassword) VisualTransformation.None else PasswordVisualTransformation(),
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                                enabled = !loginInProgress,
                                singleLine = true,
                                colors = textFieldColors,
                            )
                            // Tapping flips isShowingPassword, which switches the field between
                            // plain text and masked dots; the icon is fully opaque while the
                            // password is shown and dimmed to 0.7 alpha while it is hidden.
                            Icon(
                                painter = painterResource(id = R.drawable.ic_show_password),
                                tint = colorResource(R.color.grey600),
                                contentDescription = null,
                                modifier = Modifier
                                    .align(Alignment.CenterEnd)
                                    .padding(end = 12.dp)
                                    .alpha(if (isShowingPassword) 1.0f else 0.7f)
                                    .clickable { isShowingPassword = !isShowingPassword }
                            )
                        }
                    }
                    // Enabled only when both fields contain text and no login is running; for
                    // example, username "a" with an empty password leaves it disabled. A field
                    // holding only spaces still counts as filled, and the text is passed to login
                    // exactly as typed, without trimming.
                    Button(
                        onClick = {
                            viewModel.login(usernameInputText, passwordInputText)
                        }, modifier = Modifier
                            .height(44.dp)
                            .width(220.dp)
                            .align(Alignment.CenterHorizontally), enabled = usernameInputText.isNotEmpty()
                                && passwordInputText.isNotEmpty() && !loginInProgress,
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = blue,
                            disabledBackgroundColor = blue.copy(alpha = 0.5f),
                        )
                    ) {
                        Text(
                            text = stringResource(R.string.login_fallback_view_button_login),
                            fontSize = 18.sp,
                        )
                    }
                }
            }
        }
    }

    /**
     * Renders MainView in the Android Studio preview pane.
     */
    @Preview(showBackground = true)
    @Composable
    private fun Preview() {
        MainView()
    }

    // MARK: - Interaction
    private fun navigateToMainView() {
        // Finishing right after starting MainActivity removes this screen from the back stack, so
        // pressing back from the main view does not return to the login form.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

}
