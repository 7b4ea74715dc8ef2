/*
 * Shows the user's profile screen as a Compose layout: a card with avatar and name, two reminder
 * shortcuts and a log-out link. The screen is built once in onCreate and fed by
 * UserProfileViewModel. The card reads the view model's user state, and the reminder buttons start
 * other activities directly. Log-out and title taps go to the view model, which answers through
 * two LiveData signals observed in initData. Those signals either restart the app at
 * SplashActivity on a fresh task or open ChangeApiActivity and close this screen.
 */
package si.welvevio.views.userProfile

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import si.welvevio.R
import si.welvevio.extensions.decorateCardBackground
import si.welvevio.views.changeApi.ChangeApiActivity
import si.welvevio.views.common.AvatarView
import si.welvevio.views.common.compose.SettingButton
import si.welvevio.views.common.compose.Toolbar
import si.welvevio.views.reminders.locationReminders.LocationBasedRemindersActivity
import si.welvevio.views.reminders.timeBasedReminders.TimeBasedRemindersActivity
import si.welvevio.views.splash.SplashActivity

class UserProfileActivity: ComponentActivity() {

    /**
     * The viewModels() delegate scopes the view model to this activity. The same instance
     * therefore backs both the composables and the LiveData observers, and it outlives
     * configuration changes.
     */
    private val viewModel: UserProfileViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme keeps the default Material colors and swaps in only the background color from
        // resources.
        setContent {
            MaterialTheme(
                colors = MaterialTheme.colors.copy(background = colorResource(R.color.view_default_background)),
                content = { MainView() }
            )
        }

        // The observers are registered with this activity as lifecycle owner, so the navigation
        // callbacks run only while it is at least started. They are removed when it is destroyed.
        initData()
    }

    @Composable
    fun MainView() {
        // The back arrow simply finishes this screen. Each title tap is forwarded to secretClick,
        // and whether the hidden menu opens is decided by the view model through openSecretMenu.
        Scaffold(
            topBar = {
                Toolbar(
                    title = stringResource(id = R.string.user_profile_title),
                    onNavigationClick = { finish() },
                    onTitleClick = { viewModel.secretClick() }
                )
            },
            content = @Composable {
                // padding(it) applies the Scaffold's inner padding so the column starts below the
                // toolbar. The fixed 16 dp horizontal and 28 dp vertical margins are added inside
                // that.
                Box(
                    modifier = Modifier
                        .padding(it)
                        .padding(horizontal = 16.dp, vertical = 28.dp),
                    contentAlignment = Alignment.TopStart,
                    content = {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                            content = {
                                ProfileSection()
                                Spacer(modifier = Modifier.height(32.dp))
                                RemindersSection()
                                Spacer(modifier = Modifier.height(32.dp))
                                LogOutButton()
                            }
                        )
                    }
                )
            }
        )
    }

    @Composable
    private fun ProfileSection() {
        // collectAsState recomposes this section whenever the view model's user changes. The card
        // below dereferences user.value with !!, so this section expects the user to hold a value
        // whenever it composes.
        val user = viewModel.user.collectAsState()
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = {
                Text(
                    text = stringResource(R.string.user_profile_section_profile),
                    modifier = Modifier.alpha(0.6f),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                )
                Spacer(modifier = Modifier.height(2.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .decorateCardBackground()
                        .padding(10.dp),
                    contentAlignment = Alignment.TopStart,
                    content = {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                            content = {
                                AvatarView(userId = user.value!!.id, userFullName = user.value!!.fullName, modifier = Modifier.size(52.dp))
                                Text(
                                    text = user.value!!.fullName,
                                    modifier = Modifier.padding(start = 12.dp),
                                    fontSize = 16.sp,
                                    color = colorResource(id = R.color.text_dark),
                                )
                            }
                        )
                    }
                )
            }
        )
    }

    /**
     * Both buttons start their reminder screens without finishing this one, so pressing back
     * returns to the profile.
     */
    @Composable
    private fun RemindersSection() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = {
                Text(
                    text = stringResource(R.string.user_profile_section_reminders),
                    modifier = Modifier.alpha(0.6f),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                )
                Spacer(modifier = Modifier.height(2.dp))
                SettingButton.Action(name = stringResource(R.string.user_profile_location_based_reminder_button), onClick = { openLocationBasedRemindersActivity() })
                Spacer(modifier = Modifier.height(10.dp))
                SettingButton.Action(name = stringResource(R.string.user_profile_time_based_reminder_button), onClick = { openTimeBasedRemindersActivity() })
            }
        )
    }

    /**
     * Tapping only asks the view model to log out. Navigation happens later, when didLogOut emits
     * true.
     */
    @Composable
    private fun LogOutButton() {
        Text(
            text = stringResource(R.string.user_profile_log_out),
            modifier = Modifier
                .padding(start = 16.dp)
                .clickable { viewModel.logOut() },
            fontSize = 16.sp,
            color = colorResource(id = R.color.blue)
        )
    }

    /**
     * The preview renders MainView under the default theme, without the custom background color
     * set in onCreate.
     */
    @Preview
    @Composable
    fun DefaultPreview() {
        MaterialTheme(
            content = { MainView() }
        )
    }

    private fun initData() {
        // False emissions are ignored, so only a true value leads to the splash screen.
        viewModel.didLogOut.observe(this) { didLogOut ->
            if(didLogOut) userLoggedOut()
        }

        viewModel.openSecretMenu.observe(this) { shouldOpen ->
            if(shouldOpen) openSecretMenu()
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK empties the whole back stack, this activity included,
     * before SplashActivity starts. Back therefore cannot return to the profile, which is why no
     * finish() call is needed here.
     */
    private fun userLoggedOut() {
        val intent = Intent(this, SplashActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    private fun openLocationBasedRemindersActivity() {
        val intent = Intent(this, LocationBasedRemindersActivity::class.java)
        startActivity(intent)
    }

    private fun openTimeBasedRemindersActivity() {
        val intent = Intent(this, TimeBasedRemindersActivity::class.java)
        startActivity(intent)
    }

    /**
     * finish() runs right after startActivity, removing the profile from the back stack. Back from
     * ChangeApiActivity then lands on whatever screen was below this one.
     */
    private fun openSecretMenu() {
        val intent = Intent(this, ChangeApiActivity::class.java)
        startActivity(intent)
        finish()
    }
}
