package io.pelnoria.swiff.ui.state

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.input.GamepadLayoutData
import io.pelnoria.swiff.data.local.entity.GamepadLayoutEntity
import io.pelnoria.swiff.data.repository.ImportedLayout
import io.pelnoria.swiff.domain.CatalogPlatform
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel(private val container: AppContainer) : ViewModel() {

    fun saveGamepadLayout(
        id: String?,
        gameId: String,
        bindings: GamepadLayoutData,
        name: String = "",
        onComplete: (String) -> Unit = {},
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val upsert = container.gamepadLayoutRepository.upsert(
                id = id,
                gameId = gameId,
                bindings = bindings,
                name = name,
            )
            // Repository work runs on IO, but callers get the result on Main so the callback can
            // update UI.
            withContext(Dispatchers.Main) {
                onComplete(upsert)
            }
        }
    }

    fun deleteGamepadLayout(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Looked up before deleting, because the origin fields are needed afterwards and the
            // row will be gone.
            val deleted = container.gamepadLayoutRepository.find(id)
            container.gamepadLayoutRepository.delete(id)
            container.gameSettingsRepository.clearGamepadLayout(id)
            // Keep the official Newgrounds layout from being re-created for this game.
            if (deleted?.origin == "newgrounds" && deleted.originGameId.isNotBlank()) {
                container.gameSettingsRepository.setNewgroundsOfficialLayoutSuppressed(deleted.originGameId, true)
            }
            val settingsValue = settings.value
            // Clears the app-wide default when it names this layout, so it no longer points at a
            // deleted layout.
            if (settingsValue?.defaultGamepadLayoutId == id) {
                container.settingsRepository.setDefaultGamepadLayoutId("")
            }
        }
    }

    fun copyGamepadLayout(id: String, gameId: String, platform: CatalogPlatform?) {
        viewModelScope.launch(Dispatchers.IO) {
            container.gamepadLayoutRepository.copy(id, gameId, platform)
        }
    }

    fun moveGamepadLayout(id: String, gameId: String, platform: CatalogPlatform?) {
        viewModelScope.launch(Dispatchers.IO) {
            // Read before the move so the check and the suppression below see the old game's data.
            val existing = container.gamepadLayoutRepository.find(id)
            // Moving a layout to the game it already belongs to returns here, so its game
            // bindings, Newgrounds suppression and default setting stay untouched.
            if (existing?.gameId == gameId) return@launch
            container.gamepadLayoutRepository.move(id, gameId, platform)
            container.gameSettingsRepository.clearGamepadLayout(id)
            // Keep the official Newgrounds layout from being re-created for the old game.
            if (existing?.origin == "newgrounds" && existing.originGameId.isNotBlank()) {
                container.gameSettingsRepository.setNewgroundsOfficialLayoutSuppressed(existing.originGameId, true)
            }
            val settingsValue = settings.value
            // A moved layout also stops being the default, just as on delete.
            if (settingsValue?.defaultGamepadLayoutId == id) {
                container.settingsRepository.setDefaultGamepadLayoutId("")
            }
        }
    }

    fun decodeGamepadLayout(entity: GamepadLayoutEntity): GamepadLayoutData {
        return container.gamepadLayoutRepository.decode(entity.bindingsJson)
    }

    fun exportLayout(
        destinationUri: Uri,
        layoutType: String,
        layoutId: String,
        onComplete: (Boolean, String) -> Unit,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = container.layoutTransferRepository.export(
                destinationUri = destinationUri,
                layoutType = layoutType,
                layoutId = layoutId,
            )
            withContext(Dispatchers.Main) {
                result.fold(
                    onSuccess = { name -> onComplete(true, name) },
                    onFailure = { error -> onComplete(false, error.message ?: "Failed to export layout.") },
                )
            }
        }
    }

    fun readLayout(
        sourceUri: Uri,
        layoutType: String,
        onComplete: (ImportedLayout?, String) -> Unit,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = container.layoutTransferRepository.read(sourceUri, layoutType)
            withContext(Dispatchers.Main) {
                // On success the message is empty; on failure the layout is null and the message
                // falls back to generic text when the error has none.
                result.fold(
                    onSuccess = { layout -> onComplete(layout, "") },
                    onFailure = { error -> onComplete(null, error.message ?: "Failed to import layout.") },
                )
            }
        }
    }

}
