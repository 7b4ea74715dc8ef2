/*
 * Lets the user choose which API environment the app uses and stores that choice in the "api"
 * preferences under "activeEnvironment". The three preset buttons store the enum name directly.
 * The custom button opens EnterCustomEnvironmentDialog and also stores the three URLs entered
 * there. Every choice ends in closeAppForApiChange, which logs the user out and closes the whole
 * task, while Cancel goes back to MainActivity without storing anything.
 */
package si.welvevio.views.changeApi

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import si.welvevio.databinding.ActivityChangeApiBinding
import si.welvevio.helpers.Constants
import si.welvevio.helpers.LoginManager
import si.welvevio.network.ApiEnvironment
import si.welvevio.views.navigation.MainActivity

class ChangeApiActivity : AppCompatActivity() {

    private var _binding: ActivityChangeApiBinding? = null
    /**
     * Throws if read while _binding is null, which is the case before onCreate assigns it.
     */
    private val binding get() = _binding!!

    internal val sp by lazy { applicationContext.getSharedPreferences("api", Context.MODE_PRIVATE) }

    @SuppressLint("SetTextI18n", "ApplySharedPref")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityChangeApiBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The text is read from Constants.Network.ACTIVE_ENVIRONMENT, not from the preference
        // written on this screen.
        binding.urlTextView.text = "Current API base URL:\n${Constants.Network.ACTIVE_ENVIRONMENT.getApiUrl()}"

        binding.cancelButton.setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
        binding.setProductionButton.setOnClickListener {
            // commit() writes synchronously, so the value is persisted before closeAppForApiChange
            // finishes the activities; apply() would write in the background.
            sp.edit().putString("activeEnvironment", ApiEnvironment.Production.name).commit()
            closeAppForApiChange()
        }
        binding.setReleaseButton.setOnClickListener {
            sp.edit().putString("activeEnvironment", ApiEnvironment.Release.name).commit()
            closeAppForApiChange()
        }
        binding.setDevelopmentButton.setOnClickListener {
            sp.edit().putString("activeEnvironment", ApiEnvironment.Development.name).commit()
            closeAppForApiChange()
        }
        binding.setCustomButton.setOnClickListener {
            EnterCustomEnvironmentDialog(this) { api, identityServer, forgotPasswordUrl ->
                sp.edit().putString("activeEnvironment", ApiEnvironment.Custom.name).commit()
                sp.edit().putString("custom_api_url", api).commit()
                sp.edit().putString("custom_identity_server_url", identityServer).commit()
                sp.edit().putString("custom_forgot_pass_url", forgotPasswordUrl).commit()
                closeAppForApiChange()
            }.show()
        }
    }

    /**
     * The user is logged out and the Crashlytics log line recorded before finishAffinity closes
     * every activity in this task.
     */
    internal fun closeAppForApiChange() {
        LoginManager.logOut()
        FirebaseCrashlytics.getInstance().log("User cleared due to API change.")
        finishAffinity()
    }

}
