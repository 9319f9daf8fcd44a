package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import kotlinx.coroutines.launch

// Each setter writes one per-game override setting, launching the write in the
// view model scope.
class GameOverrideSettingsViewModel(
    private val container: AppContainer,
    private val gameId: String,
) : ViewModel() {

    fun setConfirmExit(value: Boolean?) {
        // The call returns before the write finishes. A write still running when the view model is
        // cleared is cancelled along with viewModelScope.
        viewModelScope.launch {
            container.gameSettingsRepository.setConfirmExit(gameId, value)
        }
    }

    fun setOnlyShowGameContent(value: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setOnlyShowGameContent(gameId, value)
        }
    }

    /**
     * Unlike the other toggle setters, this takes a non-null Boolean, so null cannot reach the
     * repository here.
     */
    fun setShowOnRecentlyPlayed(value: Boolean) {
        viewModelScope.launch {
            container.gameSettingsRepository.setShowOnRecentlyPlayed(gameId, value)
        }
    }

    fun setTrackPlayingTime(value: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setTrackPlayingTime(gameId, value)
        }
    }

    fun setAllowRemotePlayJoin(value: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setAllowRemotePlayJoin(gameId, value)
        }
    }

    fun setEnableRichPresence(value: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setEnableRichPresence(gameId, value)
        }
    }

    /**
     * The string is forwarded as given. No format or range is checked here.
     */
    fun setFramerate(value: String) {
        viewModelScope.launch {
            container.gameSettingsRepository.setFramerate(gameId, value)
        }
    }

    // Global setting, not a per-game override.
    fun dismissFlashRuntimeWarning() {
        viewModelScope.launch {
            container.settingsRepository.dismissFlashRuntimeWarning()
        }
    }

    /**
     * Quality and renderer strings are also passed through unvalidated.
     */
    fun setRuffleQuality(quality: String) {
        viewModelScope.launch {
            container.gameSettingsRepository.setRuffleQuality(gameId, quality)
        }
    }

    fun setRuffleRenderer(renderer: String) {
        viewModelScope.launch {
            container.gameSettingsRepository.setRuffleRenderer(gameId, renderer)
        }
    }

}
