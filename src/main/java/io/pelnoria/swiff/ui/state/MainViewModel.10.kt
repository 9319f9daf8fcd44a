package io.pelnoria.swiff.ui.state

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.local.entity.PlaylistEntity
import io.pelnoria.swiff.domain.DeviceArchitecture
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The defaults mean "no filtering". The platform default is the visible set, which playlistMatches
 * treats as inactive.
 */
data class SearchFilters(
    val query: String = "",
    val myLikes: Boolean = false,
    val developers: List<String> = emptyList(),
    val publishers: List<String> = emptyList(),
    val series: List<String> = emptyList(),
    val playModes: List<String> = emptyList(),
    val tags: List<String> = emptyList(),
    val installed: Boolean = false,
    val platforms: Set<String> = DeviceArchitecture.visiblePlatformIds,
)

class MainViewModel(
    private val container: AppContainer,
) : ViewModel() {

    /** Soft-deletes (or restores) the game identified by [downloadId] and refreshes the library. */
    fun deleteManagedGame(
        downloadId: String,
        deleted: Boolean,
        onResult: (Boolean, String) -> Unit = { _, _ -> },
    ) {
        viewModelScope.launch {
            container.gameRepository.markDeleted(downloadId, deleted)
            container.refreshGameData()
            withContext(Dispatchers.Main) {
                onResult(true, if (deleted) "Game has been deleted." else "Game has been restored.")
            }
            // Runs after the callback so the UI message does not wait on scheduling. It is skipped
            // when no backup scheduler is configured.
            container.backupScheduler?.scheduleAutoBackup("game_deleted")
        }
    }

    val installedGames: StateFlow<List<GameEntity>> = container.gameRepository.installedGames.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        emptyList()
    )

    val playlistGames: StateFlow<Map<String, List<GameEntity>>> = container.playlistRepository.playlistGames.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        emptyMap()
    )

    fun playlistMatches(playlist: PlaylistEntity, filters: SearchFilters): Boolean {
        // The query is left out on purpose: text search alone never hides a playlist. Platforms
        // count as a filter only when they differ from the default visible set.
        val filtersActive = filters.myLikes || filters.installed || filters.developers.isNotEmpty() ||
            filters.publishers.isNotEmpty() || filters.series.isNotEmpty() || filters.playModes.isNotEmpty() ||
            filters.tags.isNotEmpty() || filters.platforms != DeviceArchitecture.visiblePlatformIds
        if (!filtersActive) return true
        // Once any filter is active, a playlist with no games is hidden.
        if (playlist.gameIds.isEmpty()) return false
        // Reads the current snapshot of both flows. Until they have been collected, these hold
        // their empty initial values, so any active filter hides every playlist.
        return filterGames(playlistGames.value[playlist.id].orEmpty(), installedGames.value, filters).isNotEmpty()
    }

    fun createPlaylist(title: String, onComplete: (PlaylistEntity) -> Unit = {}) {
        viewModelScope.launch(Dispatchers.IO) {
            // Uses the logged-in account name as owner, otherwise a fixed placeholder.
            val owner = if (container.newgroundsRepository.hasLogin()) {
                container.newgroundsRepository.accountName()
            } else {
                "You!"
            }
            val playlist = container.playlistRepository.create(title, owner)
            // The repository work runs on IO; callbacks are switched back to Main so they can
            // touch UI state.
            withContext(Dispatchers.Main) {
                // Called only on success; a failed create invokes no callback.
                playlist.onSuccess { onComplete(it) }
            }
        }
    }

    fun updatePlaylist(
        playlist: PlaylistEntity,
        onComplete: (Boolean, String) -> Unit = { _, _ -> },
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // save() is wrapped so that thrown errors reach the failure callback. addGames, delete
            // and export already return a Result.
            val result = runCatching { container.playlistRepository.save(playlist) }
            withContext(Dispatchers.Main) {
                result.onSuccess {
                    onComplete(true, "Playlist #${it.id} has been updated.")
                }
                    .onFailure {
                        onComplete(
                            false,
                            "Failed to update playlist.\nReason: ${it.message ?: "Unknown error"}"
                        )
                    }
            }
        }
    }

    fun addGamesToPlaylist(
        playlistId: String,
        gameIds: List<String>,
        onComplete: (Boolean, String) -> Unit = { _, _ -> },
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = container.playlistRepository.addGames(playlistId, gameIds)
            withContext(Dispatchers.Main) {
                result.onSuccess {
                    onComplete(true, "Playlist #${it.id} now has ${it.gameIds.size} games.")
                }
                    .onFailure { onComplete(false, "Failed to add games to playlist.\nReason: ${it.message ?: "Unknown error"}") }
            }
        }
    }

    fun removeGamesFromPlaylist(
        playlistId: String,
        gameIds: Set<String>,
        onComplete: (Boolean, String) -> Unit = { _, _ -> },
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = runCatching {
                container.playlistRepository.removeGames(playlistId, gameIds)
            }
            withContext(Dispatchers.Main) {
                result.onSuccess {
                    onComplete(true, "Playlist #${it.id} now has ${it.gameIds.size} games.")
                }
                    .onFailure {
                        onComplete(
                            false,
                            "Failed to remove games from playlist #$playlistId.\nReason: ${it.message ?: "Unknown error"}"
                        )
                    }
            }
        }
    }

    fun deletePlaylist(playlistId: String, onComplete: (Boolean, String) -> Unit = { _, _ -> }) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = container.playlistRepository.delete(playlistId)
            withContext(Dispatchers.Main) {
                result.onSuccess {
                    onComplete(true, "Playlist has been deleted.")
                }
                    .onFailure {
                        onComplete(
                            false,
                            "Failed to delete playlist.\nReason: ${it.message ?: "Unknown error"}"
                        )
                    }
            }
        }
    }

    fun exportPlaylist(
        playlist: PlaylistEntity,
        uri: Uri,
        onComplete: (Boolean, String) -> Unit = { _, _ -> },
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = container.playlistRepository.export(playlist, uri)
            withContext(Dispatchers.Main) {
                result.onSuccess {
                    onComplete(true, "Playlist has been exported.")
                }
                .onFailure {
                    onComplete(
                        false,
                        "Unable to export playlist.\nReason: ${it.message ?: "Unknown error"}"
                    )
                }
            }
        }
    }

}
