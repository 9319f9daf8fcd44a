package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.input.GamepadLayoutData
import io.pelnoria.swiff.data.input.OnScreenLayoutData
import io.pelnoria.swiff.data.local.entity.GamepadLayoutEntity
import io.pelnoria.swiff.data.local.entity.OnScreenLayoutEntity
import io.pelnoria.swiff.domain.CatalogPlatform
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Edits the layouts of one game; every save stamps this gameId and the platform's runtime family,
 * whatever the layout held before.
 */
class GameOverrideSettingsViewModel(
    private val container: AppContainer,
    private val platform: CatalogPlatform,
    private val gameId: String,
) : ViewModel() {

    fun saveOnScreenLayout(
        id: String?,
        name: String,
        layoutData: OnScreenLayoutData,
        onSaved: (String) -> Unit = {},
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // The lookup only preserves createdAtMillis; a null id gets a fresh UUID and a
            // creation time of now.
            val existing = id?.let { container.onScreenLayoutRepository.find(it) }
            val layoutId = id ?: UUID.randomUUID().toString()
            val savedId = container.onScreenLayoutRepository.save(
                OnScreenLayoutEntity(
                    id = layoutId,
                    name = name,
                    gameId = gameId,
                    runtimeFamily = platform.runtimeFamily,
                    elementsJson = container.onScreenLayoutRepository.encode(layoutData),
                    updatedAtMillis = System.currentTimeMillis(),
                    createdAtMillis = existing?.createdAtMillis ?: System.currentTimeMillis(),
                ),
            )
            // Runs on the IO dispatcher, not the main thread, and gets the id the repository
            // returned.
            onSaved(savedId)
        }
    }

    fun deleteOnScreenLayout(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            container.onScreenLayoutRepository.delete(id)
            container.gameSettingsRepository.clearOnScreenLayout(id)
        }
    }

    /**
     * Unlike a move, a copy leaves settings and defaults that reference the source id alone.
     */
    fun copyOnScreenLayout(id: String, ownerGameId: String, platform: CatalogPlatform?) {
        viewModelScope.launch(Dispatchers.IO) {
            container.onScreenLayoutRepository.copy(id, ownerGameId, platform)
        }
    }

    fun moveOnScreenLayout(id: String, ownerGameId: String, platform: CatalogPlatform?) {
        viewModelScope.launch(Dispatchers.IO) {
            val existing = container.onScreenLayoutRepository.find(id)
            // Already owned by the target game: nothing to move.
            if (existing?.gameId == ownerGameId) return@launch

            container.onScreenLayoutRepository.move(id, ownerGameId, platform)
            // Game-settings references to this id are cleared only when a move happened.
            container.gameSettingsRepository.clearOnScreenLayout(id)
            // The app-wide default is only touched when it named the moved layout.
            if (settings.value.general?.defaultOnScreenLayoutId == id) {
                container.settingsRepository.setDefaultOnScreenLayoutId("")
            }
        }
    }

    /**
     * Runs on the caller's thread; null means the stored JSON did not decode.
     */
    fun decodeOnScreenLayout(entity: OnScreenLayoutEntity): OnScreenLayoutData? {
        return container.onScreenLayoutRepository.decode(entity.elementsJson)
    }

    fun saveGamepadLayout(
        id: String?,
        name: String,
        layoutData: GamepadLayoutData,
        onSaved: (String) -> Unit = {},
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val existing = id?.let { container.gamepadLayoutRepository.find(it) }
            val layoutId = id ?: UUID.randomUUID().toString()
            // Provenance is carried over from the stored row, so editing keeps it; a new layout
            // starts as "manual" with its own name as label.
            val savedId = container.gamepadLayoutRepository.save(
                GamepadLayoutEntity(
                    id = layoutId,
                    name = name,
                    gameId = gameId,
                    runtimeFamily = platform.runtimeFamily,
                    platform = platform.raw,
                    elementsJson = container.gamepadLayoutRepository.encode(layoutData),
                    updatedAtMillis = System.currentTimeMillis(),
                    createdAtMillis = existing?.createdAtMillis ?: System.currentTimeMillis(),
                    origin = existing?.origin ?: "manual",
                    originGameId = existing?.originGameId.orEmpty(),
                    originLabel = existing?.originLabel ?: name,
                    version = existing?.version,
                    uploader = existing?.uploader,
                ),
            )
            onSaved(savedId)
        }
    }

    fun deleteGamepadLayout(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Read before deleting, because the origin fields are still needed once the row is
            // gone.
            val existing = container.gamepadLayoutRepository.find(id)
            container.gamepadLayoutRepository.delete(id)
            container.gameSettingsRepository.clearGamepadLayout(id)
            // Keep a deleted Newgrounds layout from being re-applied automatically.
            if (existing?.origin == "newgrounds" && existing.originGameId.isNotBlank()) {
                container.gameSettingsRepository.setNewgroundsOfficialLayoutSuppressed(
                    existing.originGameId,
                    true,
                )
            }
        }
    }

    fun copyGamepadLayout(id: String, ownerGameId: String, platform: CatalogPlatform?) {
        viewModelScope.launch(Dispatchers.IO) {
            container.gamepadLayoutRepository.copy(id, ownerGameId, platform)
        }
    }

}
