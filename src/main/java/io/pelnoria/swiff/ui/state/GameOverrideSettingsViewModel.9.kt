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

class GameOverrideSettingsViewModel(
    internal val container: AppContainer,
) : ViewModel() {

    fun moveGamepadLayout(id: String, ownerGameId: String, platform: CatalogPlatform?) {
        viewModelScope.launch(Dispatchers.IO) {
            // A missing layout gives a null entity, which never equals ownerGameId, so the move
            // still proceeds.
            val entity = container.gamepadLayoutRepository.find(id)
            // Nothing to do when the layout already belongs to this game.
            if (entity?.gameId == ownerGameId) return@launch
            container.gamepadLayoutRepository.move(id, ownerGameId, platform)
            // Runs after the move so game settings stop pointing at this layout id.
            container.gameSettingsRepository.clearGamepadLayout(id)
            // A moved official Newgrounds layout must not be offered again for its original game.
            if (entity?.origin == "newgrounds" && !entity.originGameId.isBlank()) {
                container.gameSettingsRepository.setNewgroundsOfficialLayoutSuppressed(entity.originGameId, true)
            }
            // The moved layout can no longer serve as the global default, so that setting is
            // reset.
            if (settings.value.general?.defaultGamepadLayoutId == id) {
                container.settingsRepository.setDefaultGamepadLayoutId("")
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread, unlike the other operations.
     */
    fun decodeGamepadLayout(entity: GamepadLayoutEntity): GamepadLayoutData {
        return container.gamepadLayoutRepository.decode(entity.bindingsJson)
    }

    fun exportLayout(uri: Uri, type: String, id: String, onComplete: (ok: Boolean, message: String) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = container.layoutTransferRepository.export(uri, type, id)
            withContext(Dispatchers.Main) {
                // Called on the main thread; the message is empty on success and may also be empty
                // when a failure has no message.
                onComplete(result.isSuccess, result.exceptionOrNull()?.message.orEmpty())
            }
        }
    }

    fun readLayout(uri: Uri, type: String, onComplete: (layout: ImportedLayout?, message: String) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = container.layoutTransferRepository.read(uri, type)
            withContext(Dispatchers.Main) {
                // On failure the layout is null and the failure's message, if any, is passed.
                onComplete(result.getOrNull(), result.exceptionOrNull()?.message.orEmpty())
            }
        }
    }

    fun importLayout(
        layout: ImportedLayout,
        ownerGameId: String,
        platform: CatalogPlatform?,
        onComplete: (ok: Boolean, message: String) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = container.layoutTransferRepository.import(layout, ownerGameId, platform)
            withContext(Dispatchers.Main) {
                onComplete(result.isSuccess, result.exceptionOrNull()?.message.orEmpty())
            }
        }
    }
}
