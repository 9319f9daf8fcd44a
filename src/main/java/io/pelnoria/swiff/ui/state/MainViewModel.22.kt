package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.input.OnScreenLayoutData
import io.pelnoria.swiff.data.local.entity.OnScreenLayoutEntity
import io.pelnoria.swiff.domain.CatalogPlatform
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Suppress("LongParameterList")
class MainViewModel(
    private val container: AppContainer,
) : ViewModel() {
    fun setDefaultOnScreenLayoutId(id: String) {
        viewModelScope.launch { container.settingsRepository.setDefaultOnScreenLayoutId(id) }
    }

    fun setDefaultGamepadLayoutId(id: String) {
        viewModelScope.launch { container.settingsRepository.setDefaultGamepadLayoutId(id) }
    }

    fun setGamepadDeviceLayoutId(
        descriptor: String,
        id: String?,
    ) {
        viewModelScope.launch { container.settingsRepository.setGamepadDeviceLayoutId(descriptor, id) }
    }

    fun setGameOnScreenLayoutId(
        gameId: String,
        id: String,
    ) {
        // A blank id is stored as null, dropping the game's own choice.
        viewModelScope.launch { container.gameSettingsRepository.setOnScreenLayoutId(gameId, id.ifBlank { null }) }
    }

    fun setGameGamepadLayoutId(
        gameId: String,
        id: String,
    ) {
        viewModelScope.launch { container.gameSettingsRepository.setGamepadLayoutId(gameId, id.ifBlank { null }) }
    }

    fun saveOnScreenLayout(
        id: String?,
        gameId: String,
        data: OnScreenLayoutData,
        name: String = "",
        onSaved: (String) -> Unit = {},
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // A null or blank id saves a new layout under a fresh random UUID; any other id is
            // saved under that same id.
            val layoutId =
                id.orEmpty().ifBlank { UUID.randomUUID().toString() }.also {
                    container.onScreenLayoutRepository.save(it, gameId, data, name)
                }
            // Runs on the IO dispatcher, not the main thread, and only after the save call
            // returns.
            onSaved(layoutId)
        }
    }

    fun deleteOnScreenLayout(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            container.onScreenLayoutRepository.delete(id)
            container.gameSettingsRepository.clearOnScreenLayout(id)
            // Skipped while settings is null; the default is reset only when it named this layout.
            if (settings.value?.defaultOnScreenLayoutId == id) {
                container.settingsRepository.setDefaultOnScreenLayoutId("")
            }
        }
    }

    fun copyOnScreenLayout(
        id: String,
        gameId: String,
        platform: CatalogPlatform?,
    ) {
        viewModelScope.launch(Dispatchers.IO) { container.onScreenLayoutRepository.copy(id, gameId, platform) }
    }

    fun moveOnScreenLayout(
        id: String,
        gameId: String,
        platform: CatalogPlatform?,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val source = container.onScreenLayoutRepository.find(id)
            // Moving onto the same game is a no-op, so its game selections and default stay. An id
            // that is not found has a null gameId and still goes on to move.
            if (source?.gameId == gameId) return@launch
            container.onScreenLayoutRepository.move(id, gameId, platform)
            container.gameSettingsRepository.clearOnScreenLayout(id)
            if (settings.value?.defaultOnScreenLayoutId == id) {
                container.settingsRepository.setDefaultOnScreenLayoutId("")
            }
        }
    }

    fun decodeOnScreenLayout(entity: OnScreenLayoutEntity): OnScreenLayoutData = container.onScreenLayoutRepository.decode(entity.elementsJson)
}
