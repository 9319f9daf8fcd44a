package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.repository.AppSettings
import io.pelnoria.swiff.domain.CatalogPlatform
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class MainViewModel(private val container: AppContainer) : ViewModel() {

    /**
     * Null until the repository's first emission, and autoUpdateDatabases does nothing while it is
     * null.
     */
    val settings: StateFlow<AppSettings?> = container.settingsRepository.settings
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val syncing = MutableStateFlow(false)

    val syncingPlatform = MutableStateFlow<CatalogPlatform?>(null)

    val syncError = MutableStateFlow("")

    private var updatesChecked = false

    /** Per-platform available update count, or null if unchecked. */
    private val updateCounts: Map<CatalogPlatform, MutableStateFlow<Int?>> =
        CatalogPlatform.entries.associateWith { MutableStateFlow<Int?>(null) }

    private val gameCounts: Map<CatalogPlatform, StateFlow<Int>> =
        CatalogPlatform.entries.associateWith { platform ->
            container.gameRepository.gameCount(platform)
                .stateIn(viewModelScope, SharingStarted.Eagerly, 0)
        }

    /** Cancel an in-flight database sync. */
    fun cancelDatabaseSync() {
        // Cancel both database downloads.
        viewModelScope.launch {
            container.downloadRepository.cancelDownload("database:flashpoint")
            container.downloadRepository.cancelDownload("database:kahvibreak")
        }
        // Cleared at once, without waiting for the cancel coroutines to finish.
        syncing.value = false
        syncingPlatform.value = null
        // Remove the partial import batches left by the cancelled sync.
        viewModelScope.launch(Dispatchers.IO) {
            File(container.appContext.filesDir, "database/batches").deleteRecursively()
        }
    }

    fun updateCount(platform: CatalogPlatform): MutableStateFlow<Int?> {
        // Never throws, since the map holds every CatalogPlatform entry.
        return updateCounts.getValue(platform)
    }

    fun gameCount(platform: CatalogPlatform): StateFlow<Int> {
        return gameCounts.getValue(platform)
    }

    /** One-time check for updates on all platforms with databases. */
    fun checkDatabaseUpdates() {
        // The flag is set before the coroutine starts and is never reset, so later calls return at
        // once, even while the first check is still running.
        if (updatesChecked) return
        updatesChecked = true
        viewModelScope.launch(Dispatchers.IO) {
            if (checkingUpdates.value) return@launch
            checkingUpdates.value = true
            // Only flashpoint platforms whose database has been initialized are checked.
            val platforms = CatalogPlatform.flashpointPlatforms
                .filter { container.gameRepository.isPlatformInitialized(it) }
            if (platforms.isEmpty()) {
                // With no initialized platform the counts go back to null, meaning unchecked,
                // rather than 0.
                CatalogPlatform.flashpointPlatforms.forEach { updateCount(it).value = null }
            } else {
                // The platform synced least recently is probed; the count is shown on the first platform.
                val primary = platforms.minBy { settings.value?.lastDbSync(it) ?: 0L }
                val result = try {
                    Result.success(container.gameRepository.checkDatabaseUpdates(primary))
                } catch (e: CancellationException) {
                    // Rethrown so coroutine cancellation is not caught by the Throwable branch and
                    // reported as a sync error.
                    throw e
                } catch (e: Throwable) {
                    Result.failure(e)
                }
                // The whole count goes on the first platform and the rest get 0, so summing all
                // platforms counts it once. A count of 5 over three platforms gives 5, 0, 0,
                // summing to 5.
                result.onSuccess { count ->
                    platforms.forEachIndexed { index, platform ->
                        updateCount(platform).value = if (index == 0) count else 0
                    }
                }
                result.onFailure { e ->
                    syncError.value = e.message ?: ""
                }
            }
            checkPlatformUpdates(CatalogPlatform.J2ME)
            checkingUpdates.value = false

            // Runs after every count is written, so auto-update sees this check's results.
            autoUpdateDatabases()
        }
    }

    /** Automatically update every platform that has pending updates (when the setting is on). */
    private fun autoUpdateDatabases() {
        val auto = settings.value
        if (auto == null || !auto.autoUpdateDatabases) return
        // Unchecked (null) counts add nothing.
        val flashpointTodo = CatalogPlatform.flashpointPlatforms.sumOf { updateCount(it).value ?: 0 }
        if (flashpointTodo > 0) {
            val platforms = CatalogPlatform.flashpointPlatforms
                .filter { settings.value?.databaseReady(it) == true }
                .toSet()
            if (platforms.isNotEmpty()) {
                syncFlashpointDatabase(platforms)
            }
        }
        val j2me = CatalogPlatform.J2ME
        if ((updateCount(j2me).value ?: 0) > 0) {
            syncDatabase(j2me)
        }
    }

    /** Checks [platform] alone for database updates. */
    fun checkDatabaseUpdates(platform: CatalogPlatform) {
        viewModelScope.launch(Dispatchers.IO) { checkPlatformUpdates(platform) }
    }
}
