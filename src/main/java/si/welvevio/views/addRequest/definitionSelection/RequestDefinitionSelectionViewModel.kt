/*
 * Loads clock, absence and adjustment definitions together and keeps the user's favorite
 * definitions in shared preferences. loadRequestDefinitions combines the three request flows, and
 * handleResponses turns each combined result into either the definitions triple or an error. On
 * success, handleResponses seeds default favorites once, then reloads the stored favorite ids and
 * rebuilds the favorited triple from them. toggleFavoriteAction edits the stored id set and
 * rebuilds the same triple, which needs definitions to be loaded first.
 */
package si.welvevio.views.addRequest.definitionSelection

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import si.welvevio.App
import si.welvevio.data.AbsenceClient
import si.welvevio.data.AdjustmentsRepository
import si.welvevio.data.ClockingClient
import si.welvevio.models.api.AbsenceDefinition
import si.welvevio.models.api.AdjustmentDefinition
import si.welvevio.models.api.ClockDefinition
import si.welvevio.models.local.Error
import si.welvevio.network.responseCallAdapter.NetworkResponse

class RequestDefinitionSelectionViewModel : ViewModel() {
    private val _isLoading = MutableStateFlow(true)
    val isLoading = _isLoading.asStateFlow()
    
    /**
     * Triple order is clock, absence, adjustment. It is null before the first load and after any
     * failed load.
     */
    private val _definitions = MutableStateFlow<Triple<List<ClockDefinition>, List<AbsenceDefinition>, List<AdjustmentDefinition>>?>(null)
    val definitions = _definitions.asStateFlow()
    
    private val _favoritedDefinitions = MutableStateFlow<Triple<List<ClockDefinition>, List<AbsenceDefinition>, List<AdjustmentDefinition>>?>(null)
    val favoritedDefinitions = _favoritedDefinitions.asStateFlow()
    
    private val _error = MutableStateFlow<Error?>(null)
    val error = _error.asStateFlow()
    
    /**
     * Mirrors the id set stored under favoritesKey. Only handleResponses and toggleFavoriteAction
     * assign it.
     */
    private val _favoriteIds = MutableStateFlow<Set<String>>(emptySet())
    val favoriteIds = _favoriteIds.asStateFlow()
    
    private val favoritesKey = "favorited_request_definitions"
    private val firstTimeKey = "first_time_request_definitions"
    /**
     * Favorites and the defaults flag are written into the shared "login" preferences file, not a
     * file of their own.
     */
    private val sharedPrefs: SharedPreferences = App.appContext.getSharedPreferences("login", Context.MODE_PRIVATE)
    
    init {
        loadRequestDefinitions()
    }
    
    fun loadRequestDefinitions() {
        viewModelScope.launch {
            _isLoading.value = true
            
            // combine emits only after every flow has emitted once, then again whenever any of
            // them emits. Each call to this method starts a new collector in viewModelScope.
            combine(
                ClockingClient().getClockingDefinitions(),
                AbsenceClient().getAbsenceDefinitions(),
                AdjustmentsRepository().getAdjustmentDefinitions()
            ) { clockingDefinitions, absenceDefinitions, adjustmentDefinitions ->
                Triple(clockingDefinitions, absenceDefinitions, adjustmentDefinitions)
            }.collect { responses ->
                handleResponses(responses.first, responses.second, responses.third)
                // The flag is set back to true at the start of each load and is cleared after each
                // combined emission, whether it succeeded or failed.
                _isLoading.value = false
            }
        }
    }
    
    private fun checkFirstTimeAndSetDefaults() {
        // Despite its name, a stored true means the defaults were already written. It reads false
        // when the key is absent, so seeding happens only while the key is unset.
        val isFirstTime = sharedPrefs.getBoolean(firstTimeKey, false)
        if (isFirstTime) return
        
        // This relies on handleResponses assigning _definitions before calling this method.
        // Without definitions nothing is seeded and the flag stays unset.
        val currentDefinitions = _definitions.value ?: return
        val (clockDefinitions, absenceDefinitions, _) = currentDefinitions
        
        // Default favorites: clock definitions with codes 1 and 3, absence definition with code 1
        val defaultFavorites = mutableSetOf<String>()
        
        // Codes that are not found are skipped. For example, if only clock code 1 exists, the set
        // holds a single id.
        clockDefinitions.find { it.code == 1 }?.id?.let { defaultFavorites.add(it) }
        clockDefinitions.find { it.code == 3 }?.id?.let { defaultFavorites.add(it) }
        absenceDefinitions.find { it.code == 1 }?.id?.let { defaultFavorites.add(it) }
        
        // The flag is written in the same edit as the set, so later loads never overwrite the
        // user's favorites with the defaults.
        sharedPrefs.edit()
            .putStringSet(favoritesKey, defaultFavorites)
            .putBoolean(firstTimeKey, true)
            .apply()
    }
    
    fun toggleFavoriteAction(id: String) {
        // The set is copied because the instance returned by getStringSet must not be modified in
        // place.
        val currentFavorites = sharedPrefs.getStringSet(favoritesKey, emptySet())?.toMutableSet() ?: mutableSetOf()
        
        if (currentFavorites.contains(id)) {
            currentFavorites.remove(id)
        } else {
            currentFavorites.add(id)
        }
        
        sharedPrefs.edit().putStringSet(favoritesKey, currentFavorites).apply()
        _favoriteIds.value = currentFavorites
        
        // Update favorited definitions
        updateFavoritedDefinitions()
    }
    
    private fun updateFavoritedDefinitions() {
        // Without loaded definitions the stored ids and favoriteIds still change, but the
        // favorited triple keeps its old value.
        val currentDefinitions = _definitions.value ?: return
        val (clockDefinitions, absenceDefinitions, adjustmentDefinitions) = currentDefinitions
        val favoritedIds = sharedPrefs.getStringSet(favoritesKey, emptySet()) ?: emptySet()

        // Results keep the order of the definition lists, and stored ids that match no definition
        // are ignored.
        val favoritedClock = clockDefinitions.filter { favoritedIds.contains(it.id) }
        val favoritedAbsence = absenceDefinitions.filter { favoritedIds.contains(it.id) }
        val favoritedAdjustment = adjustmentDefinitions.filter { favoritedIds.contains(it.id) }

        _favoritedDefinitions.value = Triple(favoritedClock, favoritedAbsence, favoritedAdjustment)
    }
    
    private fun handleResponses(
        clockResponse: NetworkResponse<List<ClockDefinition>>,
        absenceResponse: NetworkResponse<List<AbsenceDefinition>>,
        adjustmentResponse: NetworkResponse<List<AdjustmentDefinition>>
    ) {
        if (clockResponse is NetworkResponse.Success && 
            absenceResponse is NetworkResponse.Success && 
            adjustmentResponse is NetworkResponse.Success) {
            _error.value = null
            _definitions.value = Triple(clockResponse.data, absenceResponse.data, adjustmentResponse.data)
            
            // Check for first time and set defaults
            checkFirstTimeAndSetDefaults()
            
            // This is read after the defaults are seeded, so a first successful load already shows
            // them.
            _favoriteIds.value = sharedPrefs.getStringSet(favoritesKey, emptySet()) ?: emptySet()
            
            // Update favorited definitions
            updateFavoritedDefinitions()
        } else {
            // Only the first failure in clock, absence, adjustment order is reported. A response
            // that is neither Success nor Failure matches no branch and leaves the state
            // unchanged.
            when {
                clockResponse is NetworkResponse.Failure -> {
                    _definitions.value = null
                    _error.value = clockResponse.data
                }
                absenceResponse is NetworkResponse.Failure -> {
                    _definitions.value = null
                    _error.value = absenceResponse.data
                }
                adjustmentResponse is NetworkResponse.Failure -> {
                    _definitions.value = null
                    _error.value = adjustmentResponse.data
                }
            }
        }
    }
}
