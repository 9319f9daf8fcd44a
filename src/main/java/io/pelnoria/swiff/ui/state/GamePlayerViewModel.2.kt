package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.ui.hasInternet
import kotlinx.coroutines.flow.MutableStateFlow

class GamePlayerViewModel(
    private val gameId: String,
    private val container: AppContainer
) : ViewModel() {

    private val state = MutableStateFlow(GamePlayerState())

    // Returns whether the game is installed, offering and tracking a download when it is not.
    private suspend fun ensureInstalled(entity: GameEntity): Boolean {
        val appContext = container.appContext
        // Reconciliation runs only when online; offline, the stored install record is checked as
        // it stands.
        if (appContext.hasInternet()) {
            container.downloadRepository.reconcileInstalledGame(
                entity,
                container.gameRepository.gameData(gameId)
            )
        }
        // A missing record or any status other than "installed" leads to the download prompt.
        if (container.downloadRepository.prepareInstalledGame(gameId)?.status == "installed") {
            return true
        }
        val queued = container.downloadRepository.queue.value
            .any { it.game.id == gameId }
        val prompt = LaunchDownloadPrompt()
        // The last argument is false when this game is already in the download queue.
        val promptSignal = requestDownload(
            prompt,
            entity.title,
            entity.logoUrl,
            !queued
        )
        if (!promptSignal) return false

        val outcome = trackDownload(listOf(gameId)) {
            container.downloadRepository.downloadGame(entity)
        }
        if (outcome.isFailure) {
            // Failure replaces the whole state, using the generic download_failed text when the
            // exception has no message.
            state.value = GamePlayerState(
                isLoading = false,
                title = entity.title,
                coverUrl = cover(entity.logoUrl),
                error = outcome.exceptionOrNull()?.message
                    ?: container.appContext.getString(R.string.download_failed),
            )
            return false
        }
        state.value = state.value.copy(
            downloadProgress = null
        )
        return true
    }

}
