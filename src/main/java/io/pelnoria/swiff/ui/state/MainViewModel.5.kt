package io.pelnoria.swiff.ui.state

import android.util.Log
import androidx.lifecycle.ViewModel
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.repository.DownloadItemKind
import io.pelnoria.swiff.data.repository.DownloadProgress
import io.pelnoria.swiff.data.repository.DownloadStage
import io.pelnoria.swiff.domain.CatalogPlatform
import kotlinx.coroutines.flow.MutableStateFlow

// This file shows one part of the MainViewModel class: the entry point that queues the Flashpoint
// database sync, and the routine that runs the sync and updates its state. The members used here
// but declared elsewhere in the class are:
// fun refreshSearchIndexState()
// fun updateCount(platform: CatalogPlatform): MutableStateFlow<Int?>
// fun refreshHome()
class MainViewModel(private val container: AppContainer) : ViewModel() {

    private val syncing = MutableStateFlow(false)
    private val syncingPlatform = MutableStateFlow<CatalogPlatform?>(null)
    val syncMessage = MutableStateFlow("")
    private val syncError = MutableStateFlow("")
    private val syncCompleted = MutableStateFlow(0)

    fun syncFlashpointDatabase(modules: Set<CatalogPlatform>, forceFullSync: Boolean = false) {
        // Only Flashpoint modules are kept; an empty result queues no task at all.
        val normalizedModules = modules.filterTo(mutableSetOf()) { it in CatalogPlatform.flashpointPlatforms }
        if (normalizedModules.isEmpty()) return
        container.downloadRepository.enqueueTask(
            "database:flashpoint",
            "Flashpoint database",
            normalizedModules.joinToString(separator = " · ") { module -> module.id },
            CatalogPlatform.FLASH.id,
            DownloadItemKind.FLASHPOINT_DATABASE,
            false,
        ) { progress ->
            runDatabaseSync(CatalogPlatform.FLASH, normalizedModules, forceFullSync, progress)
        }
    }

    private suspend fun runDatabaseSync(
        platform: CatalogPlatform,
        modules: Set<CatalogPlatform>,
        forceFullSync: Boolean,
        progress: io.pelnoria.swiff.data.repository.DownloadProgress,
    ): Result<Unit> {
        val failureMessage = container.appContext.getString(R.string.database_sync_failed)
        try {
            syncing.value = true
            syncingPlatform.value = platform
            syncError.value = ""
            syncMessage.value = container.appContext.getString(R.string.sync_downloading_flashpoint_database)
            Log.d("Database", "Sync requested from UI platform=${platform.id} modules=${modules.joinToString { it.id }} forceFull=$forceFullSync")
            // Progress text is parsed for display: "Reading 1234 games ..." is shortened to
            // "Reading 1234 games", and "Downloading (42%)" shows as "Downloading" with progress
            // 42 of 100.
            val onProgress: suspend (String) -> Unit = { message ->
                syncMessage.value = message
                val rawVisibleCount = Regex("""Reading\s+(\d+)\s+games""").find(message)
                    ?.groupValues
                    ?.getOrNull(1)
                val visibleCount = rawVisibleCount?.let { "Reading $it games" }
                progress.updateMessage(
                    visibleCount
                        ?: message.replace(Regex("""\s*\(\d{1,3}%\)"""), "")
                )
                val percent = Regex("""(\d{1,3})%""").find(message)
                    ?.groupValues
                    ?.getOrNull(1)
                    ?.toLongOrNull()
                if (percent == null) {
                    // A message without a percentage only sets the downloading stage and leaves
                    // the numeric progress untouched.
                    progress.updateStage(DownloadStage.DOWNLOADING)
                } else {
                    // The pattern accepts up to three digits, so values such as 150 are clamped to
                    // 100.
                    progress.update(percent.coerceIn(0, 100), 100)
                }
            }
            val result = if (platform == CatalogPlatform.J2ME) {
                container.j2meCatalogRepository.sync(forceFullSync = forceFullSync, onProgress = onProgress)
            } else {
                container.gameRepository.syncDatabaseModules(
                    modules = modules,
                    definitionsToDownload = if (forceFullSync) modules else emptySet(),
                    onProgress = onProgress,
                )
            }
            result.onSuccess { count ->
                syncMessage.value = container.appContext.getString(R.string.sync_flash_games_ready, count)
                syncError.value = ""
            }.onFailure { exception ->
                syncMessage.value = exception.message ?: container.appContext.getString(R.string.database_sync_failed)
                syncError.value = exception.message.orEmpty()
            }
            if (result.isSuccess) {
                container.downloadRepository.recoverInstalledGames()
                if (platform == CatalogPlatform.J2ME) {
                    updateCount(platform).value = 0
                } else {
                    // Synced modules reset their count to 0; the other Flashpoint platforms are
                    // set to null.
                    CatalogPlatform.flashpointPlatforms.forEach { flashpointPlatform ->
                        updateCount(flashpointPlatform).value = if (flashpointPlatform in modules) 0 else null
                    }
                }
                syncCompleted.value += 1
                refreshSearchIndexState()
            }
            // The home screen is refreshed after failures too, not only after success.
            refreshHome()
            // The game count is dropped; a failure passes through unchanged.
            return result.map { }
        } finally {
            // Runs on success, failure or thrown exception alike, so the UI never stays in the
            // syncing state.
            syncing.value = false
            syncingPlatform.value = null
        }
    }

}
