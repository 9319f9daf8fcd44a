package io.pelnoria.swiff.ui.state

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.GameBackgrounds
import io.pelnoria.swiff.data.runtime.FlashRuntime
import io.pelnoria.swiff.data.runtime.ShockwaveRuntime
import io.pelnoria.swiff.data.runtime.WebPlayer
import kotlinx.coroutines.launch

/**
 * Each setter writes one per-game override for gameId in its own viewModelScope coroutine, so a
 * pending write can be cancelled when this ViewModel is cleared.
 */
class GameOverrideSettingsViewModel(
    internal val gameId: String,
    internal val container: AppContainer,
) : ViewModel() {

    fun setFlashRuntime(runtime: FlashRuntime?) {
        viewModelScope.launch {
            // Only the runtime's id is stored; a null runtime is passed on as a null id.
            container.gameSettingsRepository.setFlashRuntime(gameId, runtime?.id)
        }
    }

    fun setWebPlayer(player: WebPlayer?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setWebPlayer(gameId, player?.id)
        }
    }

    fun setShockwaveRuntime(runtime: ShockwaveRuntime?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setShockwaveRuntime(gameId, runtime?.id)
        }
    }

    fun setStretchResolution(enabled: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setStretchResolution(gameId, enabled)
        }
    }

    fun setDualScreenIntegration(enabled: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setDualScreenIntegration(gameId, enabled)
        }
    }

    fun setAvoidDisplayCutout(enabled: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setAvoidDisplayCutout(gameId, enabled)
        }
    }

    fun setGameBackground(value: String?) {
        viewModelScope.launch {
            val repository = container.gameSettingsRepository
            // Read before the write, because afterwards the repository no longer holds the old
            // path to delete.
            val previous = repository.find(gameId)?.gameBackground.orEmpty()
            repository.setGameBackground(gameId, value)
            // Drop the previous background file once the setting moves off it.
            if (previous != value) GameBackgrounds.delete(container.appContext, previous)
        }
    }

    // Imports the picked image and, on success, stores its path as the game background.
    fun importGameBackground(uri: Uri) {
        viewModelScope.launch {
            val result = GameBackgrounds.import(container.appContext, uri)
            // A failed import leaves the current background and its file untouched.
            result.onSuccess { setGameBackground(it) }
        }
    }

    fun setQuickPanelPausesContent(enabled: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setQuickPanelPausesContent(gameId, enabled)
        }
    }
}
