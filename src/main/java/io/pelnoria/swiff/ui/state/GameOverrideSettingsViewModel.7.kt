package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.newgrounds.NewgroundsGameInfo
import io.pelnoria.swiff.data.newgrounds.newgroundsOfficialGamepadLayoutId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class GameOverrideSettingsViewModel(
    internal val gameId: String,
    internal val container: AppContainer
) : ViewModel() {
    private val newgroundsInfo = MutableStateFlow<NewgroundsGameInfo?>(null)

    fun setAskApplicationOnStartup(value: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setAskApplicationOnStartup(gameId, value)
        }
    }

    fun setNewgroundsGamesIntegration(value: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setNewgroundsGamesIntegration(gameId, value)
        }
    }

    fun setUseNewgroundsMetadata(value: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setUseNewgroundsMetadata(gameId, value)
        }
    }

    fun setInGamePopups(value: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setInGamePopups(gameId, value)
        }
    }

    fun setInGamePopupPosition(position: String?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setInGamePopupPosition(gameId, position)
        }
    }

    /**
     * onResult always runs on the main thread, exactly once. It gets false when Newgrounds info or
     * its gamepad layout is absent, or when the layout already exists.
     */
    fun addOfficialGamepadLayout(onResult: (Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val info = newgroundsInfo.value
            val layout = info?.gamepadLayout()
            if (info == null || layout == null) {
                withContext(Dispatchers.Main) { onResult(false) }
                return@launch
            }
            val layoutId = newgroundsOfficialGamepadLayoutId(gameId, info.portalId)
            val existingLayout = container.gamepadLayoutRepository.find(layoutId)
            // A layout already stored under this id is never overwritten; the caller gets false
            // instead.
            if (existingLayout != null) {
                withContext(Dispatchers.Main) { onResult(false) }
                return@launch
            }
            val state = settings.value
            // Title order: a non-blank cached metadata title first, then the game title, then the
            // custom game title, then an empty string.
            val fallbackTitle = state.game?.title ?: state.customGame?.title.orEmpty()
            val metadataTitle = container.newgroundsRepository.cachedMetadata(gameId)?.title
                ?.takeIf { it.isNotBlank() }
            // The suppression flag is cleared before the layout is saved, and only the save's
            // outcome reaches the callback.
            val saved = container.gameSettingsRepository.setNewgroundsOfficialLayoutSuppressed(gameId, false)
                .let {
                    container.gamepadLayoutRepository.saveOfficial(
                        layoutId = layoutId,
                        gameId = gameId,
                        title = metadataTitle ?: fallbackTitle,
                        layout = layout
                    )
                }
            withContext(Dispatchers.Main) { onResult(saved) }
        }
    }

}
