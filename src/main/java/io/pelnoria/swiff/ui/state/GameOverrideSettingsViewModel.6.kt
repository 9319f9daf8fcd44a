package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Every write is keyed by gameId and runs in viewModelScope, so pending writes are cancelled when
 * this ViewModel is cleared.
 */
class GameOverrideSettingsViewModel(
    private val gameId: String,
    private val container: AppContainer
) : ViewModel() {

    fun setGamepadLayoutId(layoutId: String?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setGamepadLayoutId(gameId, layoutId)
        }
    }

    fun setDirectGamepadInput(enabled: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setDirectGamepadInput(gameId, enabled)
        }
    }

    fun setEnableDiagonalInputMapping(enabled: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setEnableDiagonalInputMapping(gameId, enabled)
        }
    }

    /**
     * The normalized form of the domain is stored, never the raw input.
     */
    fun setProxyDomain(domain: String) {
        viewModelScope.launch {
            container.gameSettingsRepository.setProxyDomain(gameId, domain.normalizeProxyDomain())
        }
    }

    fun setSelectedAdditionalAppId(appId: String?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setSelectedAdditionalAppId(gameId, appId)
        }
    }

    /**
     * Does nothing if the game or the data item can't be found.
     */
    fun selectGameData(dataId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val game = container.gameRepository.findGame(gameId) ?: return@launch
            // Relies on installedGameData being current; refreshInstalledGameData fills it.
            if (dataId in installedGameData.value) {
                container.gameSettingsRepository.setSelectedGameDataId(gameId, dataId)
                return@launch
            }
            val item = container.gameRepository.findGameData(gameId, dataId) ?: return@launch
            // Not installed yet: download it first, then mark it installed and select it.
            container.downloadRepository.downloadGameData(game, item) {
                // Selection happens only inside the download callback, so until then the previous
                // selection stays.
                installedGameData.value += dataId
                container.gameSettingsRepository.setSelectedGameDataId(gameId, dataId)
            }
        }
    }

    fun resetGameData() {
        viewModelScope.launch {
            container.gameSettingsRepository.setSelectedGameDataId(gameId, null)
        }
    }

    fun refreshInstalledGameData() {
        viewModelScope.launch(Dispatchers.IO) {
            val game = container.gameRepository.findGame(gameId) ?: return@launch
            // Replaces the whole set rather than merging with ids added by downloads.
            installedGameData.value = container.downloadRepository.installedGameDataIds(
                game,
                container.gameRepository.gameData(gameId)
            )
        }
    }
}
