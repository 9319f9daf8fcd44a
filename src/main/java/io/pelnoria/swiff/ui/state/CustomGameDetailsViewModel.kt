/*
 * Backs the details screen for one user-added game identified by gameId: it turns repository flows
 * into StateFlows and turns user actions into repository writes launched in viewModelScope. The
 * stored entity (sourceGame) is merged with user-edited metadata and with Newgrounds metadata,
 * which is chosen using per-game and app settings, to produce the game flow. Action methods read
 * the latest sourceGame value and either stop or report an error while it is still null. Most
 * actions report back through (Boolean?, String?) callbacks that carry a success flag and an error
 * message.
 */
package io.pelnoria.swiff.ui.state

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity
import io.pelnoria.swiff.data.local.entity.NewgroundsGameMetadataEntity
import io.pelnoria.swiff.data.local.entity.PlayHistoryEntity
import io.pelnoria.swiff.data.local.entity.PlaylistEntity
import io.pelnoria.swiff.data.newgrounds.NewgroundsGameInfo
import io.pelnoria.swiff.domain.CatalogPlatform
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlin.jvm.internal.Ref

class CustomGameDetailsViewModel(
    internal val gameId: String,
    internal val container: AppContainer
) : ViewModel() {
    /**
     * Each shared flow uses WhileSubscribed(5_000), so its upstream keeps running for five seconds
     * after the last collector leaves. The initial value given here is what readers see before the
     * first emission.
     */
    val liked = container.likeRepository.observeLiked(gameId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)
    val userPlaylists = container.playlistRepository.userPlaylists
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    /**
     * This is the unmerged stored entity. The action methods copy and write this value, not the
     * merged game, so the metadata overlays stay out of the entity.
     */
    private val sourceGame = container.customGameRepository.observe(gameId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)
    /**
     * Exposes the same flow publicly under another name.
     */
    val originalGame = sourceGame
    /**
     * deleteCustomGame sets this to true after a successful delete.
     */
    val deleted = MutableStateFlow(false)
    val playHistory = container.playHistoryRepository.observe(gameId).stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        null
    )
    val customMetadata = container.gameRepository.observeCustomMetadata(gameId).stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        null
    )

    /**
     * Each time any of the three sources emits, the latest cached metadata, per-game settings and
     * app settings are passed to selectNewgroundsMetadata.
     */
    val metadata = combine(
        container.newgroundsRepository.observeMetadata(gameId),
        container.gameSettingsRepository.observe(gameId),
        container.settingsRepository.settings
    ) { cachedMetadata, perGameSettings, settings ->
        selectNewgroundsMetadata(cachedMetadata, perGameSettings, settings)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * The inputs are StateFlows that start at null, so combineGameEntity is first called with
     * nulls and then again whenever the entity, the custom metadata or the selected metadata
     * changes.
     */
    val game = combine(
        originalGame,
        customMetadata,
        metadata
    ) { game, customMeta, meta ->
        combineGameEntity(game, customMeta, meta)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)


    /**
     * Filled from the repository cache by refreshNewgroundsInfo and by checkNewgroundsUpdate.
     */
    val newgroundsInfo = MutableStateFlow<NewgroundsGameInfo?>(null)

    /**
     * The collector launched here lives as long as viewModelScope. It also keeps sourceGame
     * subscribed, so sourceGame.value follows the store even when no screen is collecting.
     */
    init {
        refreshNewgroundsInfo()
        viewModelScope.launch {
            // A fresh BooleanRef is handed to DeletedCheckCollector together with this view model.
            sourceGame.collect(DeletedCheckCollector(Ref.BooleanRef(), this@CustomGameDetailsViewModel))
        }
    }

    fun refreshNewgroundsInfo() {
        viewModelScope.launch(Dispatchers.IO) {
            newgroundsInfo.value = container.newgroundsRepository.cachedGameInfo(gameId)
        }
    }

    /**
     * Refreshes the entity first. On failure it reports null plus the error message. On success it
     * reloads the cached info, copies any cached metadata into the custom metadata, and then
     * reports the updated flag. A null first argument means the check could not run or failed.
     */
    fun checkNewgroundsUpdate(onComplete: (Boolean?, String?) -> Unit) {
        viewModelScope.launch {
            val current = sourceGame.value ?: return@launch onComplete(null, container.appContext.getString(R.string.custom_game_not_found))
            val updateResult = container.customGameRepository.refreshNewgrounds(current)
            if (updateResult.isFailure) {
                return@launch onComplete(null, updateResult.exceptionOrNull()?.message)
            }
            newgroundsInfo.value = container.newgroundsRepository.cachedGameInfo(gameId)
            // Copies the cached metadata into the custom metadata, using logoUrl as the cover path
            // and a fresh timestamp. This step is skipped when nothing is cached.
            container.newgroundsRepository.cachedMetadata(gameId)?.let { provider ->
                container.customGameRepository.saveMetadata(
                    CustomMetadataEntity(
                        gameId = gameId,
                        title = provider.title,
                        description = provider.description,
                        developer = provider.developer,
                        publisher = provider.publisher,
                        releaseDate = provider.releaseDate,
                        tags = provider.tags,
                        coverPath = provider.logoUrl,
                        updatedAt = System.currentTimeMillis()
                    )
                )
            }
            // getOrThrow cannot throw here because the failure case already returned above.
            onComplete(updateResult.getOrThrow().updated, null)
        }
    }

    /**
     * The three edited fields are trimmed. Publisher, release date, tags and cover are carried
     * over from the current custom metadata, or are empty when none exists.
     */
    fun update(title: String, developer: String, description: String) {
        viewModelScope.launch {
            val current = sourceGame.value ?: return@launch
            container.customGameRepository.saveMetadata(
                CustomMetadataEntity(
                    gameId = current.id,
                    title = title.trim(),
                    description = description.trim(),
                    developer = developer.trim(),
                    publisher = customMetadata.value?.publisher.orEmpty(),
                    releaseDate = customMetadata.value?.releaseDate.orEmpty(),
                    tags = customMetadata.value?.tags.orEmpty(),
                    coverPath = customMetadata.value?.coverPath.orEmpty(),
                    updatedAt = System.currentTimeMillis()
                )
            )
        }
    }

    /**
     * gameId and updatedAt are overwritten, so the entity is always saved under this game with the
     * current time. An exception from the save becomes onComplete(false, message).
     */
    fun saveCustomMetadata(
        metadata: CustomMetadataEntity,
        onComplete: (Boolean?, String?) -> Unit = { _, _ -> }
    ) {
        viewModelScope.launch {
            runCatching {
                container.gameRepository.saveCustomMetadata(
                    metadata.copy(
                        gameId = gameId,
                        updatedAt = System.currentTimeMillis()
                    )
                )
            }.onSuccess {
                onComplete(true, null)
            }.onFailure {
                onComplete(false, it.message)
            }
        }
    }

    fun setPlatform(platform: CatalogPlatform) {
        viewModelScope.launch {
            sourceGame.value?.let { current ->
                container.customGameRepository.update(current.copy(platform = platform.id))
            }
        }
    }

    /**
     * Skips the write when the URL is unchanged, which avoids a redundant update and re-emission.
     */
    fun setSourceUrl(sourceUrl: String) {
        viewModelScope.launch {
            val current = sourceGame.value ?: return@launch
            if (current.sourceUrl == sourceUrl) return@launch
            container.customGameRepository.update(current.copy(sourceUrl = sourceUrl))
        }
    }

    /**
     * The new coverPath is saved into the custom metadata only if updateCover succeeds. When no
     * custom metadata exists yet, a new entity with just the id and a timestamp is used as the
     * base. On failure nothing is saved and nothing is reported.
     */
    fun updateCover(uri: Uri) {
        viewModelScope.launch {
            val current = sourceGame.value ?: return@launch
            container.customGameRepository.updateCover(current, uri)
                .getOrNull()
                ?.let { updated ->
                    container.customGameRepository.saveMetadata(
                        (customMetadata.value ?: CustomMetadataEntity(updated.id, updatedAt = System.currentTimeMillis()))
                            .copy(coverPath = updated.coverPath)
                    )
                }
        }
    }

    fun deleteCustomGame(onComplete: (Boolean?, String?) -> Unit = { _, _ -> }) {
        viewModelScope.launch {
            // When the game is not loaded, onComplete is never called.
            val current = sourceGame.value ?: return@launch
            val result = container.customGameRepository.delete(current)
            // The playlists and the like are cleared and `deleted` set only after a successful delete.
            if (result.isSuccess) {
                container.playlistRepository.removeGameFromAll(gameId)
                container.likeRepository.setLiked(gameId, false)
                deleted.value = true
            }
            // Called on both outcomes, with the exception's message when the delete failed.
            onComplete(result.isSuccess, result.exceptionOrNull()?.message)
        }
    }

    fun setLiked(value: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            container.likeRepository.setLiked(gameId, value)
        }
    }

    /**
     * Passes the entity's platform and its identifiers (portal id, sha256, source URL, project id)
     * with isCustom = true. The callback is invoked on the IO dispatcher, because no switch to
     * Main happens here.
     */
    fun deleteSavefiles(onComplete: (Boolean?, String?) -> Unit = { _, _ -> }) {
        viewModelScope.launch(Dispatchers.IO) {
            val current = sourceGame.value ?: return@launch
            val result = container.savedataRepository.deleteGameSavefiles(
                gameId = current.id,
                isCustom = true,
                platform = current.platform,
                newgroundsAppId = current.portalId,
                assetHash = current.sha256,
                webUrl = current.sourceUrl,
                scratchProjectId = current.projectId
            )
            onComplete(result.isSuccess, result.exceptionOrNull()?.message)
        }
    }

    fun addToPlaylist(playlistId: String, onComplete: (Boolean?, String?) -> Unit = { _, _ -> }) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = container.playlistRepository.addGames(playlistId, listOf(gameId))
            // Switches to Main before invoking the callback.
            withContext(Dispatchers.Main) { onComplete(result.isSuccess, result.exceptionOrNull()?.message) }
        }
    }

    fun removeFromPlaylist(playlistId: String, onComplete: (Boolean?, String?) -> Unit = { _, _ -> }) {
        viewModelScope.launch(Dispatchers.IO) {
            // The work, including any callback, runs inside the IO coroutine.
            removeFromPlaylistBlock(playlistId, onComplete)
        }
    }

    fun createPlaylistAndAdd(title: String, onComplete: (Boolean?, String?) -> Unit = { _, _ -> }) {
        viewModelScope.launch(Dispatchers.IO) {
            // The playlist creator is the Newgrounds account name when logged in, and the literal
            // "You!" otherwise.
            val creator = if (container.newgroundsRepository.hasLogin()) {
                container.newgroundsRepository.accountName()
            } else {
                "You!"
            }
            val result = container.playlistRepository.create(title, creator)
            // fold carries a failed create through as a failed result, so the callback always
            // receives a single result for create plus add.
            val addResult = result.fold(
                onSuccess = { playlist -> container.playlistRepository.addGames(playlist.id, listOf(gameId)) },
                onFailure = { Result.failure(it) }
            )
            withContext(Dispatchers.Main) { onComplete(addResult.isSuccess, addResult.exceptionOrNull()?.message) }
        }
    }

    fun exportSavefiles(uri: Uri, onComplete: (Boolean?, String?) -> Unit) {
        viewModelScope.launch {
            val game = sourceGame.value ?: return@launch
            // The file work runs on IO, and the callback runs back on the launching dispatcher.
            val result = withContext(Dispatchers.IO) { exportSavefilesResult(uri, game) }
            onComplete(result.isSuccess, result.exceptionOrNull()?.message)
        }
    }

    fun importSavefiles(uri: Uri, onComplete: (Boolean?, String?) -> Unit) {
        viewModelScope.launch {
            val game = sourceGame.value ?: return@launch
            // Like export, the import runs on IO and returns nothing to the callback until it
            // finishes.
            val result = withContext(Dispatchers.IO) { importSavefilesResult(uri, game) }
            onComplete(result.isSuccess, result.exceptionOrNull()?.message)
        }
    }
}
