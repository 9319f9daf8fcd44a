package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.newgrounds.newgroundsOfficialGamepadLayoutId
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GamePlayerViewModel(
    private val gameId: String,
    private val container: AppContainer
) : ViewModel() {
    private val state = MutableStateFlow(GamePlayerState())

    private var offlineDecision: CompletableDeferred<Boolean>? = null
    private var downloadDecision: CompletableDeferred<Boolean>? = null

    /**
     * Re-read the cached Newgrounds game info.
     */
    fun refreshNewgroundsInfo() {
        viewModelScope.launch(Dispatchers.IO) {
            newgroundsInfo.value = container.newgroundsRepository.cachedGameInfo(gameId)
        }
    }

    private suspend fun requestOffline(
        artifactName: String,
        version: String,
        confirm: OfflinePrompt?
    ): Boolean {
        // Suspends until another call completes `offlineDecision` with the user's answer, so the
        // prompt stays up until then.
        val consent = CompletableDeferred<Boolean>()
        offlineDecision = consent
        state.value = state.value.copy(
            loading = true,
            artifactName = artifactName,
            version = version,
            playing = false,
            offlinePrompt = confirm
        )
        val allowed = consent.await()
        offlineDecision = null
        return allowed
    }

    private suspend fun requestDownload(
        confirm: LaunchDownloadPrompt,
        artifactName: String,
        version: String,
        allowDownload: Boolean
    ): Boolean {
        // With no confirmation step, the prompt is shown straight away in its downloading state.
        state.value = state.value.copy(
            loading = true,
            artifactName = artifactName,
            version = version,
            playing = false,
            downloadPrompt = confirm.copy(downloading = !allowDownload)
        )
        // Without a confirmation step the download goes ahead at once.
        if (!allowDownload) return true
        // Suspends until `downloadDecision` is completed with the user's answer.
        val consent = CompletableDeferred<Boolean>()
        downloadDecision = consent
        val allowed = consent.await()
        downloadDecision = null
        return allowed
    }

    private suspend fun trackDownload(urls: List<String>, block: suspend () -> Result<Unit>): Result<Unit> =
        coroutineScope {
            val id = newDownloadId()
            val progressJob = launch {
                downloadRegistry.progress(id).collect { progress ->
                    state.update { it.copy(downloadProgress = progress) }
                }
            }
            try {
                downloadRegistry.registerActive { ArtifactStorage.cancelDownload(urls) }
                ArtifactStorage.beginDownload(id)
                    .use { block() }
            } catch (e: Throwable) {
                // Any user-cancel found anywhere in the cause chain is reported as a single
                // `UserCanceledException`, and other failures pass through unchanged.
                if (isUserCanceled (e)) Result.failure(UserCanceledException())
                else Result.failure(e)
            } finally {
                downloadRegistry.close(id)
                downloadRegistry.unregisterActive()
                // `coroutineScope` waits for its children, so the progress collector must be
                // canceled here or the call would not return until that flow ends.
                progressJob.cancel()
            }
        }

    /**
     * Save the official gamepad layout from the cached Newgrounds game info and
     * select it for this game. `false` means nothing was applied.
     */
    private suspend fun syncOfficialGamepadLayout(load: String): Boolean {
        val info = container.newgroundsRepository.cachedGameInfo(gameId) ?: return false
        val assets = info.gamepadLayout() ?: return false
        val official = container.settingsRepository.settings.first()
        if (!official.newgroundsOfficialGamepadLayout) return false
        val existing = container.gameSettingsRepository.find(gameId)
        val id = newgroundsOfficialGamepadLayoutId(gameId, info.portalId)
        val installed = container.gamepadLayoutRepository.find(id)
        // Suppression blocks only a first install, so a layout that is already installed is still
        // refreshed.
        if (installed == null && existing?.newgroundsOfficialLayoutSuppressed == true) return false
        // Falls back to `load` when metadata is missing or its title is blank.
        val title = container.newgroundsRepository.cachedMetadata(gameId)?.title?.
        takeIf { it.isNotBlank() }?: load

        val applied = container.gamepadLayoutRepository.saveOfficial(
            id,
            gameId,
            title,
            assets
        )
        // The layout is selected only when `saveOfficial` reports it was applied.
        if (applied) {
            container.gameSettingsRepository.setGamepadLayoutId(gameId, id)
        }
        return applied
    }

}

private class UserCanceledException : Exception()

private fun isUserCanceled (t: Throwable): Boolean {
    /**
     * Walks the cause chain recursively.
     */
    return t is UserCanceledException || (t.cause?.let { isUserCanceled(it) } ?: false)
}
