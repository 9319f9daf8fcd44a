/*
 * Backs the details screen for one game, identified by gameId. Repository streams become
 * StateFlows through stateIn with WhileSubscribed(5_000), which keeps each upstream alive for five
 * seconds after its last collector leaves. Five sources are merged into one GameDetailsState.
 * Action methods launch coroutines in viewModelScope and report through onComplete callbacks. The
 * init block refreshes the game's details and then completes applicationsReady, and
 * resolveApplicationChoice waits for that signal before it reads the game's applications.
 */
package io.pelnoria.swiff.ui.state

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.discord.DiscordFriend
import io.pelnoria.swiff.data.local.entity.AdditionalAppEntity
import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity
import io.pelnoria.swiff.data.local.entity.DownloadStateEntity
import io.pelnoria.swiff.data.local.entity.GameDataEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.data.local.entity.PlayHistoryEntity
import io.pelnoria.swiff.data.local.entity.PlaylistEntity
import io.pelnoria.swiff.data.newgrounds.NewgroundsGameInfo
import io.pelnoria.swiff.data.runtime.checkNewgroundsUpdate
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.ui.components.ApplicationChoice
import io.pelnoria.swiff.ui.components.applicationChoice
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * gameId keys every repository query here, and container supplies all repositories; both are
 * internal so the helper types that receive this ViewModel can read them.
 */
class GameDetailsViewModel(
    internal val gameId: String,
    internal val container: AppContainer,
) : ViewModel() {
    /**
     * Emits false until the like repository's first value arrives, so the UI never sees a null
     * like flag.
     */
    val liked: StateFlow<Boolean> = container.likeRepository.observeLiked(gameId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val userPlaylists: StateFlow<List<PlaylistEntity>> = container.playlistRepository.userPlaylists
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * This opens its own subscription to observeGame, separate from the one inside baseState, so
     * it can be collected without building the full details state.
     */
    val originalGame: StateFlow<GameEntity?> = container.gameRepository.observeGame(gameId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * This is completed exactly once, by the init coroutine, and every later await returns at
     * once.
     */
    private val applicationsReady = CompletableDeferred<Unit>()

    /**
     * Written by init, refreshNewgroundsInfo and checkNewgroundsUpdate, and read directly by the
     * UI. It stays null until one of those finds cached info.
     */
    val newgroundsInfo = MutableStateFlow<NewgroundsGameInfo?>(null)

    /**
     * Kotlin runs property initializers and init blocks top to bottom, so applicationsReady and
     * newgroundsInfo must be declared above this block for the coroutine to see them initialised.
     */
    init {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // If this refresh throws, the cachedGameInfo read below is skipped and
                // newgroundsInfo keeps its null value.
                container.gameRepository.refreshGameDetailsIfIncomplete(gameId)
                newgroundsInfo.value = container.newgroundsRepository.cachedGameInfo(gameId)
            } finally {
                // Lets resolveApplicationChoice proceed even if the initial refresh failed.
                applicationsReady.complete(Unit)
            }
        }
    }

    /**
     * combine emits nothing until all three sources have emitted at least once. After that, any
     * change to the game, its download state or its settings produces a new Triple.
     */
    private val baseState: Flow<Triple<GameEntity?, DownloadStateEntity?, GameSettingsEntity?>> = combine(
        container.gameRepository.observeGame(gameId),
        container.downloadRepository.observe(gameId),
        container.gameSettingsRepository.observe(gameId),
        BaseStateCombiner(),
    )

    /**
     * distinctUntilChanged lets the combined state recompute only when this game's in-queue flag
     * actually flips. Queue changes that leave the flag unchanged are dropped.
     */
    private val waitingInQueue: Flow<Boolean> = GameInQueueFlow(container.downloadRepository.queue, this)
        .distinctUntilChanged()

    /**
     * Consumers see the empty GameDetailsState() until every one of the five inputs has emitted;
     * from then on, a change in any input rebuilds the whole state.
     */
    val state: StateFlow<GameDetailsState> = combine(
        baseState,
        container.newgroundsRepository.observeMetadata(gameId),
        container.gameRepository.observeCustomMetadata(gameId),
        container.settingsRepository.settings,
        waitingInQueue,
    ) { base, newgroundsMetadata, customMetadata, appSettings, waiting ->
        buildGameDetailsState(base, newgroundsMetadata, customMetadata, appSettings, waiting)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), GameDetailsState())

    val additionalApps: StateFlow<List<AdditionalAppEntity>> = container.gameRepository.observeAdditionalApps(gameId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val customMetadata: StateFlow<CustomMetadataEntity?> = container.gameRepository.observeCustomMetadata(gameId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val gameData: StateFlow<List<GameDataEntity>> = container.gameRepository.observeGameData(gameId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val playHistory: StateFlow<PlayHistoryEntity?> = container.playHistoryRepository.observe(gameId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * Returns a new StateFlow on each call. A friend matches only when playing a game whose
     * comparable title equals gameName's.
     */
    fun friendsPlaying(gameName: String): StateFlow<List<DiscordFriend>> =
        FriendsPlayingFlow(container.discordAccount.friends, gameName)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Waits for the init refresh, then re-resolves the Newgrounds application if the game exists
     * locally. It then reads per-game settings and additional apps. With no settings row,
     * preferredApplicationId and dialogOnStartup are both passed as null.
     */
    suspend fun resolveApplicationChoice(mainLabel: String): ApplicationChoice {
        return withContext(Dispatchers.IO) {
            // This suspends until init's coroutine has finished, whether that coroutine succeeded
            // or failed.
            applicationsReady.await()
            container.gameRepository.findGame(gameId)?.let { computed ->
                container.gameRepository.refreshNewgroundsApplication(computed)
            }
            val settings = container.gameSettingsRepository.find(gameId)
            val additionalApps = container.gameRepository.additionalApps(gameId)
            applicationChoice(
                defaultLabel = mainLabel,
                additionalApps = additionalApps,
                preferredApplicationId = settings?.selectedAdditionalAppId,
                dialogOnStartup = settings?.askApplicationOnStartup,
                streamingMode = container.newgroundsRepository.hasLogin(),
            )
        }
    }

    /**
     * The game comes from state.value, not from a fresh query. If no game is loaded yet, the
     * coroutine returns and onComplete is never called.
     */
    fun download(onComplete: (success: Boolean, message: String?) -> Unit = { _, _ -> }) {
        viewModelScope.launch {
            val game = state.value.game ?: return@launch
            val result = container.downloadRepository.downloadGame(game)
            onComplete(result.isSuccess, result.exceptionOrNull()?.message)
        }
    }

    fun setLiked(liked: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            container.likeRepository.setLiked(gameId, liked)
        }
    }

    /**
     * gameId and updatedAt are overwritten on the copy, so whatever id the caller put in metadata
     * is ignored and the timestamp is the save time in epoch milliseconds.
     */
    fun saveCustomMetadata(
        metadata: CustomMetadataEntity,
        onComplete: (success: Boolean, message: String?) -> Unit = { _, _ -> },
    ) {
        viewModelScope.launch {
            runCatching {
                container.gameRepository.saveCustomMetadata(
                    metadata.copy(gameId = gameId, updatedAt = System.currentTimeMillis()),
                )
            }.onSuccess { onComplete(true, null) }
                .onFailure { onComplete(false, it.message) }
        }
    }

    fun setPlatform(platform: CatalogPlatform) {
        viewModelScope.launch {
            container.gameRepository.setGamePlatform(gameId, platform)
        }
    }

    /**
     * Deletion is keyed by game.id from the current state. Like download, it does nothing and
     * calls no callback when no game is loaded.
     */
    fun deleteDownloadedGame(onComplete: (success: Boolean, message: String?) -> Unit = { _, _ -> }) {
        viewModelScope.launch {
            val game = state.value.game ?: return@launch
            container.downloadRepository.deleteGameFiles(game.id)
                .onSuccess { onComplete(true, null) }
                .onFailure { onComplete(false, it.message) }
        }
    }

    /**
     * This runs on Dispatchers.IO, so onComplete is invoked from that dispatcher rather than the
     * main thread. It deletes only non-custom savefiles for the game's own platform.
     */
    fun deleteSavefiles(onComplete: (success: Boolean, message: String?) -> Unit = { _, _ -> }) {
        viewModelScope.launch(Dispatchers.IO) {
            val game = state.value.game ?: return@launch
            container.savedataRepository.deleteGameSavefiles(
                gameId = game.id,
                isCustom = false,
                platform = game.platform,
            )
                .onSuccess { onComplete(true, null) }
                .onFailure { onComplete(false, it.message) }
        }
    }

    fun addToPlaylist(
        playlistId: String,
        onComplete: (success: Boolean, message: String?) -> Unit = { _, _ -> },
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = container.playlistRepository.addGames(playlistId, listOf(gameId))
            // The callback is switched to the main dispatcher here. A failure without a message
            // falls back to a fixed text, so callers always receive a non-null message on failure.
            withContext(Dispatchers.Main) {
                result.fold(
                    onSuccess = { onComplete(true, null) },
                    onFailure = { onComplete(false, it.message ?: "Could not add game to playlist") },
                )
            }
        }
    }

    fun removeFromPlaylist(
        playlistId: String,
        onComplete: (success: Boolean, message: String?) -> Unit = { _, _ -> },
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // The whole ViewModel is passed so the helper can reach gameId and container itself.
            removeFromPlaylistAndNotify(playlistId, this@GameDetailsViewModel, onComplete)
        }
    }

    fun createPlaylistAndAdd(
        title: String,
        onComplete: (success: Boolean, message: String?) -> Unit = { _, _ -> },
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // The playlist creator is the Newgrounds account name when logged in, and the literal
            // "You!" otherwise.
            val creatorName = if (container.newgroundsRepository.hasLogin()) {
                container.newgroundsRepository.accountName()
            } else {
                "You!"
            }
            val created = container.playlistRepository.create(title, creatorName)
            // The two steps are chained: a failed create becomes the final failure and skips
            // adding the game. A successful create adds this game to the new playlist's id.
            val result = created.fold(
                onSuccess = { container.playlistRepository.addGames(it.id, listOf(gameId)) },
                onFailure = { Result.failure(it) },
            )
            withContext(Dispatchers.Main) {
                result.fold(
                    onSuccess = { onComplete(true, null) },
                    onFailure = { onComplete(false, it.message ?: "Could not create playlist") },
                )
            }
        }
    }

    fun exportSavefiles(uri: Uri, onComplete: (success: Boolean, message: String?) -> Unit) {
        viewModelScope.launch {
            val game = state.value.game ?: return@launch
            // The export action object serves as the block run on IO. Its Result's success flag
            // and any exception message are handed to onComplete.
            val result = withContext(Dispatchers.IO, ExportSavefilesAction(this@GameDetailsViewModel, uri, game))
            onComplete(result.isSuccess, result.exceptionOrNull()?.message)
        }
    }

    fun importSavefiles(uri: Uri, onComplete: (success: Boolean, message: String?) -> Unit) {
        viewModelScope.launch {
            val game = state.value.game ?: return@launch
            // This mirrors exportSavefiles: the import runs on IO, and it does nothing when no
            // game is loaded.
            val result = withContext(Dispatchers.IO, ImportSavefilesAction(this@GameDetailsViewModel, uri, game))
            onComplete(result.isSuccess, result.exceptionOrNull()?.message)
        }
    }

    /**
     * Unlike download, cancellation uses gameId directly, so it works even before state has loaded
     * a game.
     */
    fun cancelDownload(onComplete: (Boolean, String?) -> Unit = { _, _ -> }) {
        viewModelScope.launch {
            val result = container.downloadRepository.cancelDownload(gameId)
            onComplete(result.isSuccess, result.exceptionOrNull()?.message)
        }
    }

    /**
     * Stored per game in gameSettingsRepository, which resolveApplicationChoice reads back via
     * find.
     */
    fun setSelectedAdditionalAppId(additionalAppId: String?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setSelectedAdditionalAppId(gameId, additionalAppId)
        }
    }

    fun setAskApplicationOnStartup(askApplicationOnStartup: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setAskApplicationOnStartup(gameId, askApplicationOnStartup)
        }
    }

    /**
     * This only re-reads the cached info; it does not run the init-time detail refresh.
     */
    fun refreshNewgroundsInfo() {
        viewModelScope.launch(Dispatchers.IO) {
            newgroundsInfo.value = container.newgroundsRepository.cachedGameInfo(gameId)
        }
    }

    /**
     * A null updated value signals that no check result exists, either because the game is missing
     * locally or because the check failed; message explains why.
     */
    fun checkNewgroundsUpdate(onComplete: (updated: Boolean?, message: String?) -> Unit) {
        viewModelScope.launch {
            val game = container.gameRepository.findGame(gameId)
                ?: return@launch onComplete(null, container.appContext.getString(R.string.game_not_found_local_database))
            val download = container.downloadRepository.prepareInstalledGame(gameId)
            // On success, cached Newgrounds metadata is written over this game's custom metadata,
            // with the logo URL stored as the cover path. That write finishes before onComplete
            // runs.
            container.runtimeRepository.checkNewgroundsUpdate(game, download).fold(
                onSuccess = { updated ->
                    newgroundsInfo.value = container.newgroundsRepository.cachedGameInfo(gameId)
                    container.newgroundsRepository.cachedMetadata(gameId)?.let { metadata ->
                        container.gameRepository.saveCustomMetadata(
                            CustomMetadataEntity(
                                gameId = gameId,
                                title = metadata.title,
                                description = metadata.description,
                                developer = metadata.developer,
                                publisher = metadata.publisher,
                                releaseDate = metadata.releaseDate,
                                tags = metadata.tags,
                                coverPath = metadata.logoUrl,
                                updatedAt = System.currentTimeMillis(),
                            ),
                        )
                    }
                    onComplete(updated, null)
                },
                onFailure = { onComplete(null, it.message) },
            )
        }
    }

}
