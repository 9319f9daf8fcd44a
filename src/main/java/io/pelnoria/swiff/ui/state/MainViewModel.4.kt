package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.data.local.entity.GamepadLayoutEntity
import io.pelnoria.swiff.data.local.entity.OnScreenLayoutEntity
import io.pelnoria.swiff.data.logging.AppLogLevel
import io.pelnoria.swiff.data.repository.AppSettings
import io.pelnoria.swiff.data.repository.DownloadItemKind
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.CatalogSearchDocument
import io.pelnoria.swiff.ui.components.GameGridEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class MainViewModel(private val container: AppContainer) : ViewModel() {

    /**
     * Collected eagerly but null until the repository first emits, so early reads of databaseReady
     * see no ready platforms.
     */
    private val settings: StateFlow<AppSettings?> = container.settingsRepository.settings
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            initialValue = null
        )

    private val syncMessage = MutableStateFlow("")
    private val syncError = MutableStateFlow("")

    val searchEntries: StateFlow<List<GameGridEntry>> = MutableStateFlow<List<GameGridEntry>>(emptyList())

    val onScreenLayouts: StateFlow<List<OnScreenLayoutEntity>> = container.gameRepository.onScreenLayouts
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val gamepadLayouts: StateFlow<List<GamepadLayoutEntity>> = container.gameRepository.gamepadLayouts
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val gameSettings: StateFlow<List<GameSettingsEntity>> = container.gameRepository.gameSettings
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val libraryGames: StateFlow<List<GameEntity>> = container.gameRepository.libraryGames
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val searchIndexPending = MutableStateFlow(false)
    /**
     * Stays false while settings are still null, and while the search index is pending, even if a
     * refresh is available.
     */
    val databaseHighlight: StateFlow<Boolean> = combine(settings, searchIndexPending) { appSettings, pending ->
        appSettings?.databaseRefreshAvailable == true && !pending
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private fun entryTitle(entry: GameGridEntry) = when (entry) {
        is GameGridEntry.Catalog -> entry.game.title
        is GameGridEntry.Custom -> entry.game.title
    }

    private fun searchDocument(entry: GameGridEntry) = when (entry) {
        is GameGridEntry.Catalog -> CatalogSearchDocument(
            id = entry.game.id,
            title = entry.game.title,
            alternateTitles = entry.game.alternateTitles,
            developer = entry.game.developer,
            publisher = entry.game.publisher,
            series = entry.game.series,
            tags = entry.game.tags,
            platform = entry.game.platform,
            playMode = entry.game.playMode,
            source = entry.game.source,
            description = entry.game.description
        )
        is GameGridEntry.Custom -> CatalogSearchDocument(
            id = entry.game.id,
            title = entry.game.title,
            alternateTitles = emptyList(),
            developer = entry.game.developer,
            publisher = "",
            series = "",
            tags = emptyList(),
            platform = entry.game.platform,
            playMode = "",
            source = entry.game.sourceUrl,
            description = entry.game.description
        )
    }

    /**
     * Accepting onboarding always starts a full Flash sync, plus any platforms already ready.
     */
    fun acceptAndSync() {
        syncDatabase(CatalogPlatform.FLASH, true)
    }

    fun finishOnboarding() {
        viewModelScope.launch { container.settingsRepository.setOnboardingAccepted() }
    }

    fun setDeveloperSettings(enabled: Boolean) {
        viewModelScope.launch { container.settingsRepository.setDeveloperSettings(enabled) }
    }

    fun setLogsFolderUri(uri: String) {
        viewModelScope.launch { container.settingsRepository.setLogsFolderUri(uri) }
    }

    fun setLogLevel(level: AppLogLevel) {
        viewModelScope.launch { container.settingsRepository.setLogLevel(level) }
    }

    fun clearDatabaseSetupError() {
        syncError.value = ""
        syncMessage.value = ""
    }

    fun refreshSearchIndexState() {
        viewModelScope.launch(Dispatchers.IO) {
            // The pending check runs on the IO dispatcher; the result is written straight into the
            // state flow from there.
            searchIndexPending.value = container.gameRepository.searchIndexPending()
        }
    }

    fun dismissDatabaseRefresh() {
        viewModelScope.launch(Dispatchers.IO) {
            container.settingsRepository.setDatabaseRefreshDismissed(true)
        }
    }

    fun forceFullDatabaseUpdate(platform: CatalogPlatform) {
        if (platform == CatalogPlatform.J2ME) {
            syncDatabase(CatalogPlatform.J2ME, true)
        } else {
            // Rebuild the requested platform together with every platform already set up
            syncFlashpointDatabase(
                CatalogPlatform.flashpointPlatforms.filter {
                    it == platform || settings.value?.databaseReady(it) == true
                }.toSet(),
                true
            )
        }
    }

    fun resumeDatabaseSync() {
        // With no saved checkpoint, or settings not yet loaded, there is nothing to resume.
        val checkpoint = settings.value?.dbSyncCheckpoint ?: return
        // Prefer the checkpoint's modules, then the ready platforms, then Flash alone
        val platforms = CatalogPlatform.flashpointPlatforms.filter {
            it.id in checkpoint.modules
        }.toSet().ifEmpty {
            CatalogPlatform.flashpointPlatforms.filter {
                settings.value?.databaseReady(it) == true
            }.toSet()
        }
        syncFlashpointDatabase(
            platforms.ifEmpty { linkedSetOf(CatalogPlatform.FLASH) },
            checkpoint.after <= 0L
        )
    }

    fun syncDatabase(
        platform: CatalogPlatform,
        forceFull: Boolean = false
    ) {
        // J2ME is kept apart from the Flashpoint platforms and runs as its own queued download
        // task, which passes its progress into the sync.
        if (platform == CatalogPlatform.J2ME) {
            container.downloadRepository.enqueueTask(
                "database:kahvibreak",
                "Kahvibreak database",
                "J2ME catalog",
                CatalogPlatform.J2ME.id,
                DownloadItemKind.KAHVIBREAK_DATABASE,
                false
            ) { progress -> runDatabaseSync(CatalogPlatform.J2ME, setOf(CatalogPlatform.J2ME), forceFull, progress) }
        } else {
            syncFlashpointDatabase(
                setOf(platform) + CatalogPlatform.flashpointPlatforms.filter { settings.value?.databaseReady(it) == true },
                forceFull
            )
        }
    }

}
