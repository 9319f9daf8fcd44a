package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import kotlinx.coroutines.launch

// Setters that save individual per-game override settings by launching a coroutine
// in the view model scope.
class GameOverrideSettingsViewModel(
    private val gameId: String?,
    private val container: AppContainer,
) : ViewModel() {

    /**
     * Each setter starts its own coroutine and returns at once, so callers never see the save
     * finish or fail. Nothing here orders two quick calls against each other.
     */
    fun setBlockUrlRedirections(value: Boolean?) {
        // viewModelScope is cancelled when this view model is cleared, so a save still suspended
        // then may never complete.
        viewModelScope.launch { container.gameSettingsRepository.setBlockUrlRedirections(gameId, value) }
    }

    fun setAllowNetworkConnections(value: Boolean?) {
        viewModelScope.launch { container.gameSettingsRepository.setAllowNetworkConnections(gameId, value) }
    }

    fun setInjectFlashRuntime(value: Boolean?) {
        viewModelScope.launch { container.gameSettingsRepository.setInjectFlashRuntime(gameId, value) }
    }

    fun setInjectShockwaveRuntime(value: Boolean?) {
        viewModelScope.launch { container.gameSettingsRepository.setInjectShockwaveRuntime(gameId, value) }
    }

    fun setInjectUnityRuntime(value: Boolean?) {
        viewModelScope.launch { container.gameSettingsRepository.setInjectUnityRuntime(gameId, value) }
    }

    /**
     * Ids, values and gameId, null included, are passed to the repository unchanged.
     */
    fun setInjectedFlashPlayer(id: String?) {
        viewModelScope.launch { container.gameSettingsRepository.setInjectedFlashPlayer(gameId, id) }
    }

    fun setInjectedShockwaveRuntime(id: String?) {
        viewModelScope.launch { container.gameSettingsRepository.setInjectedShockwaveRuntime(gameId, id) }
    }

    fun setShowOnScreenLayout(value: Boolean?) {
        viewModelScope.launch { container.gameSettingsRepository.setShowOnScreenLayout(gameId, value) }
    }

    fun setShowOnScreenLayoutWithGamepad(value: Boolean?) {
        viewModelScope.launch { container.gameSettingsRepository.setShowOnScreenLayoutWithGamepad(gameId, value) }
    }

    fun setOnScreenLayoutId(id: String?) {
        viewModelScope.launch { container.gameSettingsRepository.setOnScreenLayoutId(gameId, id) }
    }

}
