package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.input.GamepadLayoutData
import io.pelnoria.swiff.data.input.OnScreenLayoutData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Writes run in viewModelScope, so any write still pending is cancelled when this ViewModel is
 * cleared.
 */
class GamePlayerViewModel(
    private val gameId: String,
    private val container: AppContainer
) : ViewModel() {

    fun setShowOnScreenLayout(enabled: Boolean) {
        viewModelScope.launch { container.gameSettingsRepository.setShowOnScreenLayout(gameId, enabled) }
    }

    fun setGamepadLayoutId(layoutId: String) {
        // Blank input is stored as null, never as an empty id.
        viewModelScope.launch { container.gameSettingsRepository.setGamepadLayoutId(gameId, layoutId.ifBlank { null }) }
    }

    /**
     * Stored in app-wide settings keyed by device descriptor rather than gameId, so it applies
     * across games.
     */
    fun setGamepadDeviceLayoutId(descriptor: String, layoutId: String?) {
        viewModelScope.launch { container.settingsRepository.setGamepadDeviceLayoutId(descriptor, layoutId) }
    }

    fun setDirectGamepadInput(override: Boolean?) {
        viewModelScope.launch { container.gameSettingsRepository.setDirectGamepadInput(gameId, override) }
    }

    fun setEnableDiagonalInputMapping(override: Boolean?) {
        viewModelScope.launch { container.gameSettingsRepository.setEnableDiagonalInputMapping(gameId, override) }
    }

    /**
     * Launched on Dispatchers.IO, so onSaved may run off the main thread.
     */
    fun saveOnScreenLayout(context: String?, layoutId: String, data: OnScreenLayoutData, onSaved: (String) -> Unit = {}) {
        viewModelScope.launch(Dispatchers.IO) { saveOnScreenLayoutCoroutine(context, layoutId, data, onSaved) }
    }

    fun saveGamepadLayout(context: String?, layoutId: String, data: GamepadLayoutData, onSaved: (String) -> Unit = {}) {
        viewModelScope.launch(Dispatchers.IO) { saveGamepadLayoutCoroutine(context, layoutId, data, onSaved) }
    }
}
