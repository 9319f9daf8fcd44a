package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.local.entity.GameEntity
import kotlinx.coroutines.launch

/**
 * Each delete or cancel runs in viewModelScope and reports through onComplete with the success
 * flag and the failure's message, which can itself be null.
 */
class MainViewModel(private val container: AppContainer) : ViewModel() {

    /**
     * Passed unchanged into every catalogue query below, so all five lookups apply the same
     * content filter.
     */
    private var hideNsfwContent = false

    fun deleteRootfs(
        onComplete: (success: Boolean, error: String?) -> Unit
    ) {
        viewModelScope.launch {
            val result = container.linuxRuntimeRepository.deleteRootfs()
            // State is refreshed whether or not the delete succeeded, so a partial removal shows
            // before the caller hears back.
            linuxSetup.refreshRuntimeState()
            onComplete(result.isSuccess, result.exceptionOrNull()?.message)
        }
    }

    fun deleteFlashPlayer(onComplete: (success: Boolean, error: String?) -> Unit = { _, _ -> }) {
        viewModelScope.launch {
            // The Flash plugin is only removed once the player itself was deleted.
            val result = container.linuxRuntimeRepository.deletePlayer().mapCatching {
                // getOrThrow turns a plugin failure into an exception that mapCatching captures,
                // so the combined result fails if either step fails.
                container.linuxRuntimeRepository.deleteFlashPlugin().getOrThrow()
            }
            linuxSetup.refreshPlayerState()
            onComplete(result.isSuccess, result.exceptionOrNull()?.message)
        }
    }

    fun deleteNavigator(onComplete: (success: Boolean, error: String?) -> Unit = { _, _ -> }) {
        viewModelScope.launch {
            val result = container.linuxRuntimeRepository.deleteNavigator()
            linuxSetup.refreshPlayerState()
            onComplete(result.isSuccess, result.exceptionOrNull()?.message)
        }
    }

    fun deleteShockwavePlayer(onComplete: (success: Boolean, error: String?) -> Unit = { _, _ -> }) {
        viewModelScope.launch {
            val result = container.linuxRuntimeRepository.deleteShockwavePlayer()
            linuxSetup.refreshPlayerState()
            onComplete(result.isSuccess, result.exceptionOrNull()?.message)
        }
    }

    fun deleteUnityPlugin(onComplete: (success: Boolean, error: String?) -> Unit = { _, _ -> }) {
        viewModelScope.launch {
            val result = container.linuxRuntimeRepository.deleteUnityPlugin()
            linuxSetup.refreshPlayerState()
            onComplete(result.isSuccess, result.exceptionOrNull()?.message)
        }
    }

    fun cancelDownload(gameId: String, onComplete: (success: Boolean, error: String?) -> Unit = { _, _ -> }) {
        viewModelScope.launch {
            val result = container.downloadRepository.cancelDownload(gameId)
            onComplete(result.isSuccess, result.exceptionOrNull()?.message)
        }
    }

    suspend fun gamesWithTag(slug: String): List<GameEntity> =
        container.gameRepository.gamesWithTag(slug, hideNsfwContent)

    suspend fun gamesByDeveloper(name: String): List<GameEntity> =
        container.gameRepository.gamesByDeveloper(name, hideNsfwContent)

    suspend fun gamesByPublisher(name: String): List<GameEntity> =
        container.gameRepository.gamesByPublisher(name, hideNsfwContent)

    suspend fun gamesBySeries(slug: String): List<GameEntity> =
        container.gameRepository.gamesBySeries(slug, hideNsfwContent)

    suspend fun gamesByPlayMode(mode: String): List<GameEntity> =
        container.gameRepository.gamesByPlayMode(mode, hideNsfwContent)

}
