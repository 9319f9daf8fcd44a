package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainViewModel(
    private val container: AppContainer,
) : ViewModel() {

    /** Clears the stored Newgrounds login and metadata, then resets the cached account state. */
    fun logoutNewgrounds() {
        // Runs on the IO dispatcher so the repository clears stay off the main thread, and it is
        // cancelled if the ViewModel is cleared first.
        viewModelScope.launch(Dispatchers.IO) {
            container.newgroundsRepository.clearLogin()
            container.newgroundsRepository.clearMetadata()
            // The cached account state is reset only after both clears return, so if either throws
            // or is cancelled, the UI keeps showing the logged-in account.
            newgroundsLoggedIn.value = false
            newgroundsAccountName.value = ""
            newgroundsProfileIconPath.value = ""
        }
    }

    /**
     * Like every setter below, this is fire-and-forget: callers get no completion signal or error.
     */
    fun setNewgroundsGamesIntegration(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setNewgroundsGamesIntegration(enabled)
        }
    }

    fun setNewgroundsOfficialGamepadLayout(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setNewgroundsOfficialGamepadLayout(enabled)
        }
    }

    fun setNewgroundsUpdateGameInformation(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setNewgroundsUpdateGameInformation(enabled)
        }
    }

    fun setInGamePopups(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setInGamePopups(enabled)
        }
    }

    fun setInGamePopupPosition(position: String) {
        viewModelScope.launch {
            container.settingsRepository.setInGamePopupPosition(position)
        }
    }

    fun setSavingIndicator(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setSavingIndicator(enabled)
        }
    }

    fun setThemeMode(mode: String) {
        viewModelScope.launch {
            container.settingsRepository.setThemeMode(mode)
        }
    }

    fun setAccentColor(color: String) {
        viewModelScope.launch {
            container.settingsRepository.setAccentColor(color)
        }
    }

    fun setPureBlack(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setPureBlack(enabled)
        }
    }

    fun setUseSystemFont(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setUseSystemFont(enabled)
        }
    }
}
