/*
 * Dialog for entering custom API, identity server and forgot-password URLs. The fields are
 * pre-filled from the same "api" preference keys that ChangeApiActivity writes. On Save, the raw
 * text of all three fields goes to the callback, and then the dialog closes.
 */
package si.welvevio.views.changeApi

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import si.welvevio.R
import si.welvevio.databinding.DialogChangeApiBinding

class EnterCustomEnvironmentDialog(
    context: Context,
    private val onSaveButtonClick: (api: String, identityServer: String, passForgot: String) -> Unit
) : Dialog(context, R.style.alert_dialog) {

    private lateinit var binding: DialogChangeApiBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogChangeApiBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val preferences = context.getSharedPreferences("api", Context.MODE_PRIVATE)
        // Falls back to an empty field when no custom URL has been saved yet.
        binding.apiEditText.setText(preferences.getString("custom_api_url", ""))
        binding.identityEditText.setText(preferences.getString("custom_identity_server_url", ""))
        binding.forgotPassEditText.setText(preferences.getString("custom_forgot_pass_url", ""))

        binding.saveButton.setOnClickListener {
            // Text is passed unchanged with no validation, so an empty field arrives as an empty
            // string.
            onSaveButtonClick(
                binding.apiEditText.text.toString(),
                binding.identityEditText.text.toString(),
                binding.forgotPassEditText.text.toString()
            )
            dismiss()
        }
    }
}
