package si.welvevio.views.apiUrlConfigurator

import android.content.Context
import android.webkit.URLUtil
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import si.welvevio.App
import si.welvevio.R
import si.welvevio.helpers.SingleLiveEvent
import si.welvevio.network.RestClient

class ApiUrlConfigViewModel : ViewModel() {
    // Mutable state for UI input
    private val _addressUrl = MutableStateFlow("")
    private val _customApiUrl = MutableStateFlow("")
    private val _customIdentityUrl = MutableStateFlow("")
    private val _generatedApiUrl = MutableStateFlow("")
    private val _generatedIdentityUrl = MutableStateFlow("")

    // LiveData for configuration status and errors
    private val _urlsConfigured = MutableLiveData(false)
    /**
     * Set with a localized message for the first check that fails in saveAndContinue.
     */
    private val _errorMessage = SingleLiveEvent<String>()

    // Public StateFlow for UI
    val addressUrl: StateFlow<String> = _addressUrl.asStateFlow()
    val customApiUrl: StateFlow<String> = _customApiUrl.asStateFlow()
    val customIdentityUrl: StateFlow<String> = _customIdentityUrl.asStateFlow()
    val generatedApiUrl: StateFlow<String> = _generatedApiUrl.asStateFlow()
    val generatedIdentityUrl: StateFlow<String> = _generatedIdentityUrl.asStateFlow()

    /**
     * Starts false and is flipped only by toggleAdditionalConfig.
     */
    private val _showAdditionalConfig = MutableStateFlow(false)
    val showAdditionalConfig: StateFlow<Boolean> = _showAdditionalConfig.asStateFlow()

    // LiveData for Activity observation
    val urlsConfigured: LiveData<Boolean> = _urlsConfigured
    val errorMessage: LiveData<String> = _errorMessage


    init {
        // Automatically generate URLs when addressUrl changes
        viewModelScope.launch {
            // The StateFlow replays its current value, so this also runs for the initial empty
            // address, making the generated API URL "/TimeSpaceAPI/api/v1/" until input arrives.
            addressUrl.collectLatest { newAddress ->
                val needsSlash = newAddress.lastOrNull()?.let { it != '/' } ?: true
                val separator = if (needsSlash) "/" else ""
                _generatedApiUrl.value = "$newAddress${separator}TimeSpaceAPI/api/v1/"
                _generatedIdentityUrl.value = "$newAddress${separator}IdentityServerAPI/"
            }
        }
    }

    fun updateAddressInput(input: String) {
        _addressUrl.value = input
    }

    fun updateCustomApiUrl(input: String) {
        _customApiUrl.value = input
    }

    fun updateCustomIdentityUrl(input: String) {
        _customIdentityUrl.value = input
    }

    fun toggleAdditionalConfig() {
        _showAdditionalConfig.value = !_showAdditionalConfig.value
    }

    fun saveAndContinue() {
        // Use user input if available, otherwise use generated URLs
        val apiUrl = customApiUrl.value.takeIf { it.isNotBlank() } ?: generatedApiUrl.value
        val identityUrl = customIdentityUrl.value.takeIf { it.isNotBlank() } ?: generatedIdentityUrl.value

        // Validate URLs
        if (!URLUtil.isValidUrl(apiUrl)) {
            _errorMessage.value = App.appContext.getString(R.string.api_url_config_view_invalid_api_url)
            return
        }

        if (!URLUtil.isValidUrl(identityUrl)) {
            _errorMessage.value = App.appContext.getString(R.string.api_url_config_view_invalid_identity_url)
            return
        }

        // Require HTTPS
        if (!apiUrl.contains("https://")) {
            _errorMessage.value = App.appContext.getString(R.string.api_url_config_view_api_missing_https)
            return
        }

        if (!identityUrl.contains("https://")) {
            _errorMessage.value = App.appContext.getString(R.string.api_url_config_view_identity_missing_https)
            return
        }

        val finalApiUrl = if (apiUrl.last() != '/') "$apiUrl/" else apiUrl
        val finalIdentityUrl = if (identityUrl.last() != '/') "$identityUrl/" else identityUrl

        // Save URLs
        val sharedPreferences = App.appContext.getSharedPreferences(
            "api",
            Context.MODE_PRIVATE
        )
        // Each value is written in its own edit, and apply() commits it asynchronously.
        sharedPreferences.edit()
            .putString("custom_api_url", finalApiUrl)
            .apply()

        sharedPreferences.edit()
            .putString("custom_identity_server_url", finalIdentityUrl)
            .apply()

        // Configure network services
        RestClient.createOrUpdateServices()

        // Notify activity
        _urlsConfigured.value = true
    }
}
