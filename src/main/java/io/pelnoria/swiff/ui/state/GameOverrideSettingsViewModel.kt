/*
 * Backs the per-game settings screen. It merges app settings, this game's overrides, the layouts
 * visible to this game, additional apps, the game entity, its game data, the custom game and
 * cached Newgrounds info into one `settings` StateFlow. It turns user actions into repository
 * writes launched in viewModelScope. Most setters return at once, and the screen sees a change
 * only when the observed repository flows emit again. Layout transfer and official-layout calls
 * run on Dispatchers.IO and report back through callbacks switched to Dispatchers.Main. The init
 * block fills `newgroundsInfo` and `installedGameData` asynchronously, so both start as null and
 * empty.
 */
package io.pelnoria.swiff.ui.state

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.GameBackgrounds
import io.pelnoria.swiff.data.input.GamepadLayoutData
import io.pelnoria.swiff.data.input.OnScreenLayoutData
import io.pelnoria.swiff.data.local.entity.GamepadLayoutEntity
import io.pelnoria.swiff.data.local.entity.OnScreenLayoutEntity
import io.pelnoria.swiff.data.newgrounds.NewgroundsGameInfo
import io.pelnoria.swiff.data.newgrounds.newgroundsOfficialGamepadLayoutId
import io.pelnoria.swiff.data.repository.ImportedLayout
import io.pelnoria.swiff.data.runtime.FlashRuntime
import io.pelnoria.swiff.data.runtime.ShockwaveRuntime
import io.pelnoria.swiff.data.runtime.WebPlayer
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.platformOf
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * gameId and container are internal, so other code in the module can reach them. That includes the
 * LinuxRuntimeSetup that receives this instance.
 */
class GameOverrideSettingsViewModel(
    internal val gameId: String,
    internal val container: AppContainer,
) : ViewModel() {
    /**
     * Property initializers and init blocks run in textual order, so linuxSetup already exists
     * when the init block below calls it.
     */
    val linuxSetup = LinuxRuntimeSetup(container, this)

    val downloadQueue = container.downloadRepository.queue
    /**
     * Read once at construction and never updated. The `newgroundsLogin` field in `settings`
     * instead re-reads hasLogin() each time the combined state is rebuilt.
     */
    val newgroundsSignedIn: Boolean = container.newgroundsRepository.hasLogin()
    /**
     * Stays null until the init coroutine loads the cached info. Setting it makes `settings` emit
     * again, and addOfficialGamepadLayout reads its current value directly.
     */
    private val newgroundsInfo = MutableStateFlow<NewgroundsGameInfo?>(null)
    /**
     * WhileSubscribed(5_000) keeps the upstream collected for five seconds after the last
     * collector leaves, so a brief resubscription does not restart it. The list is empty until the
     * first emission.
     */
    val installedGames = container.gameRepository
        .observeInstalledGames()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val customGames = container.customGameRepository
        .observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    /**
     * Ids of game data items present locally. refreshInstalledGameData and the download callback
     * in selectGameData both change it with update, which retries atomically, so concurrent
     * additions are not lost.
     */
    val installedGameData = MutableStateFlow<Set<Int>>(emptySet())

    init {
        linuxSetup.refreshRuntimeState(false)
        linuxSetup.refreshPlayerState()
        // The steps run in sequence on IO. Game details are refreshed first, then the Newgrounds
        // application, and the cached info is read only after both have finished.
        viewModelScope.launch(Dispatchers.IO) {
            container.gameRepository.refreshGameDetailsIfIncomplete(gameId)
            // When findGame returns null, the Newgrounds refresh is skipped but the cache read and
            // installed-data refresh still run.
            container.gameRepository.findGame(gameId)?.let { container.gameRepository.refreshNewgroundsApplication(it) }

            newgroundsInfo.value = container.newgroundsRepository.cachedGameInfo(gameId)
            refreshInstalledGameData()
        }
    }

    /**
     * combine emits only after every source flow has emitted once; after that, any emission
     * rebuilds the whole state. The game entity and its game data list are folded in by the two
     * chained combines through withEntity and withGameDataList.
     */
    private val baseSettings = combine(
        container.settingsRepository.settings,
        container.gameSettingsRepository.observe(gameId),
        container.onScreenLayoutRepository.observeAll(),
        container.gamepadLayoutRepository.observeAll(),
        container.gameRepository.observeAdditionalApps(gameId),
    ) { appSettings, gameSettings, onScreenLayouts, gamepadLayouts, additionalApps ->
        // Layouts without a game id are shared by all games.
        GameOverrideSettingsState(
            general = appSettings,
            override = gameSettings,
            layouts = onScreenLayouts.filter { it.gameId.isBlank() || it.gameId == gameId },
            gamepadLayouts = gamepadLayouts.filter { it.gameId.isBlank() || it.gameId == gameId },
            additionalApps = additionalApps,
        )
    }.combine(container.gameRepository.observeGame(gameId), ::withEntity)
        .combine(container.gameRepository.observeGameData(gameId), ::withGameDataList)

    /**
     * Until every upstream has emitted, and whenever nothing collects, `value` is the default
     * GameOverrideSettingsState(). Methods that read settings.value below may see that default.
     * Portal id example: info with a blank portalId and a game whose source yields "123" gives
     * "123"; with no info, game or custom game the result is "".
     */
    val settings = combine(
        baseSettings,
        container.customGameRepository.observe(gameId),
        newgroundsInfo,
    ) { baseState, customGame, newgroundsInfo ->
        val ng = newgroundsInfo
        // Take the first non-blank portal id from the Newgrounds info, the game source,
        // the custom game, then the custom game's source URL.
        val portalId = ng?.portalId?.takeIf { it.isNotBlank() }
            ?: baseState.game?.let { container.newgroundsRepository.portalId(it.source) }?.takeIf { it.isNotBlank() }
            ?: customGame?.portalId?.takeIf { it.isNotBlank() }
            ?: customGame?.let { container.newgroundsRepository.portalId(it.sourceUrl) }
            ?: ""
        // newgroundsLogin is re-read on every rebuild, unlike newgroundsSignedIn above.
        baseState.copy(
            customGame = customGame,
            newgroundsInfo = ng,
            newgroundsPortalId = portalId,
            newgroundsLogin = container.newgroundsRepository.hasLogin(),
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), GameOverrideSettingsState())

    /**
     * Fire-and-forget: the call returns before the write. The new value reaches the screen through
     * gameSettingsRepository.observe(gameId) feeding baseSettings.
     */
    fun setResolution(value: String) {
        viewModelScope.launch { container.gameSettingsRepository.setResolution(gameId, value) }
    }

    fun setAllowedOrientations(value: String) {
        viewModelScope.launch { container.gameSettingsRepository.setAllowedOrientations(gameId, value) }
    }

    fun setGameAlignment(value: String) {
        viewModelScope.launch { container.gameSettingsRepository.setGameAlignment(gameId, value) }
    }

    /**
     * A null runtime is passed on as a null id. The same holds for setWebPlayer and
     * setShockwaveRuntime.
     */
    fun setFlashRuntime(runtime: FlashRuntime?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setFlashRuntime(gameId, runtime?.id)
        }
    }

    fun setWebPlayer(player: WebPlayer?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setWebPlayer(gameId, player?.id)
        }
    }

    fun setShockwaveRuntime(runtime: ShockwaveRuntime?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setShockwaveRuntime(gameId, runtime?.id)
        }
    }

    fun setStretchResolution(enabled: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setStretchResolution(gameId, enabled)
        }
    }

    fun setDualScreenIntegration(enabled: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setDualScreenIntegration(gameId, enabled)
        }
    }

    fun setAvoidDisplayCutout(enabled: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setAvoidDisplayCutout(gameId, enabled)
        }
    }

    fun setGameBackground(value: String?) {
        viewModelScope.launch {
            val repository = container.gameSettingsRepository
            // Read before the write, because after it find would return the new value. orEmpty
            // turns a missing row or null background into an empty string for the comparison.
            val previous = repository.find(gameId)?.gameBackground.orEmpty()
            // Deleting after the write means the stored setting is moved before the old file goes.
            // Example: previous "a.png", new "b.png" deletes a.png; the same path deletes nothing.
            repository.setGameBackground(gameId, value)
            // Drop the previous background file once the setting moves off it.
            if (previous != value) GameBackgrounds.delete(container.appContext, previous)
        }
    }

    // Imports the picked image and, on success, stores its path as the game background.
    fun importGameBackground(uri: Uri) {
        viewModelScope.launch {
            // import returns a Result. On failure nothing is stored and nothing is reported to the
            // caller.
            val result = GameBackgrounds.import(container.appContext, uri)
            // setGameBackground launches its own coroutine, so the old-background cleanup also
            // happens there.
            result.onSuccess { setGameBackground(it) }
        }
    }

    fun setQuickPanelPausesContent(enabled: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setQuickPanelPausesContent(gameId, enabled)
        }
    }

    // Each setter writes one per-game override setting, launching the write in the
    // view model scope.
    fun setConfirmExit(value: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setConfirmExit(gameId, value)
        }
    }

    fun setOnlyShowGameContent(value: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setOnlyShowGameContent(gameId, value)
        }
    }

    fun setShowOnRecentlyPlayed(value: Boolean) {
        viewModelScope.launch {
            container.gameSettingsRepository.setShowOnRecentlyPlayed(gameId, value)
        }
    }

    fun setTrackPlayingTime(value: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setTrackPlayingTime(gameId, value)
        }
    }

    fun setAllowRemotePlayJoin(value: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setAllowRemotePlayJoin(gameId, value)
        }
    }

    fun setEnableRichPresence(value: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setEnableRichPresence(gameId, value)
        }
    }

    fun setFramerate(value: String) {
        viewModelScope.launch {
            container.gameSettingsRepository.setFramerate(gameId, value)
        }
    }

    // Global setting, not a per-game override.
    fun dismissFlashRuntimeWarning() {
        viewModelScope.launch {
            container.settingsRepository.dismissFlashRuntimeWarning()
        }
    }

    fun setRuffleQuality(quality: String) {
        viewModelScope.launch {
            container.gameSettingsRepository.setRuffleQuality(gameId, quality)
        }
    }

    fun setRuffleRenderer(renderer: String) {
        viewModelScope.launch {
            container.gameSettingsRepository.setRuffleRenderer(gameId, renderer)
        }
    }

    // Pushes the per-game override settings and the newgrounds refresh to the repositories,
    // running each one in the view model scope.
    // Does nothing when the game can't be found.
    fun refreshNewgroundsApplication() {
        // Runs the same Newgrounds refresh as the init block, on IO, so the screen can trigger it
        // again later.
        viewModelScope.launch(Dispatchers.IO) {
            val game = container.gameRepository.findGame(gameId) ?: return@launch
            container.gameRepository.refreshNewgroundsApplication(game)
        }
    }

    /**
     * Same fire-and-forget pattern as the setters above, one per line. Each passes gameId and the
     * nullable value unchanged.
     */
    fun setMouseMode(mode: String?) { viewModelScope.launch { container.gameSettingsRepository.setMouseMode(gameId, mode) } }
    fun setMouseSensitivity(sensitivity: Float?) { viewModelScope.launch { container.gameSettingsRepository.setMouseSensitivity(gameId, sensitivity) } }
    fun setShowVirtualMouse(show: Boolean?) { viewModelScope.launch { container.gameSettingsRepository.setShowVirtualMouse(gameId, show) } }
    fun setVirtualMouseSize(size: Float?) { viewModelScope.launch { container.gameSettingsRepository.setVirtualMouseSize(gameId, size) } }
    fun setOnScreenLayoutOpacity(opacity: Float?) { viewModelScope.launch { container.gameSettingsRepository.setOnScreenLayoutOpacity(gameId, opacity) } }
    fun setWebViewUserAgent(userAgent: String?) { viewModelScope.launch { container.gameSettingsRepository.setWebViewUserAgent(gameId, userAgent) } }
    fun setPerformanceProfile(profile: String?) { viewModelScope.launch { container.gameSettingsRepository.setPerformanceProfile(gameId, profile) } }
    /**
     * Takes a runtime id as well as gameId and passes both to the repository with the variant id,
     * which may be null.
     */
    fun setRuntimeVariant(runtimeId: String, variantId: String?) { viewModelScope.launch { container.gameSettingsRepository.setRuntimeVariant(gameId, runtimeId, variantId) } }
    fun setBlockAds(blockAds: Boolean?) { viewModelScope.launch { container.gameSettingsRepository.setBlockAds(gameId, blockAds) } }

    // Setters that save individual per-game override settings by launching a coroutine
    // in the view model scope.
    fun setBlockUrlRedirections(value: Boolean?) {
        viewModelScope.launch { container.gameSettingsRepository.setBlockUrlRedirections(gameId, value) }
    }

    fun setAllowNetworkConnections(value: Boolean?) {
        viewModelScope.launch { container.gameSettingsRepository.setAllowNetworkConnections(gameId, value) }
    }

    fun setInjectFlashRuntime(value: Boolean?) {
        viewModelScope.launch { container.gameSettingsRepository.setInjectFlashRuntime(gameId, value) }
    }

    fun setInjectShockwaveRuntime(value: Boolean?) {
        viewModelScope.launch { container.gameSettingsRepository.setInjectShockwaveRuntime(gameId, value) }
    }

    fun setInjectUnityRuntime(value: Boolean?) {
        viewModelScope.launch { container.gameSettingsRepository.setInjectUnityRuntime(gameId, value) }
    }

    fun setInjectedFlashPlayer(id: String?) {
        viewModelScope.launch { container.gameSettingsRepository.setInjectedFlashPlayer(gameId, id) }
    }

    fun setInjectedShockwaveRuntime(id: String?) {
        viewModelScope.launch { container.gameSettingsRepository.setInjectedShockwaveRuntime(gameId, id) }
    }

    fun setShowOnScreenLayout(value: Boolean?) {
        viewModelScope.launch { container.gameSettingsRepository.setShowOnScreenLayout(gameId, value) }
    }

    fun setShowOnScreenLayoutWithGamepad(value: Boolean?) {
        viewModelScope.launch { container.gameSettingsRepository.setShowOnScreenLayoutWithGamepad(gameId, value) }
    }

    fun setOnScreenLayoutId(id: String?) {
        viewModelScope.launch { container.gameSettingsRepository.setOnScreenLayoutId(gameId, id) }
    }

    fun setGamepadLayoutId(layoutId: String?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setGamepadLayoutId(gameId, layoutId)
        }
    }

    fun setDirectGamepadInput(enabled: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setDirectGamepadInput(gameId, enabled)
        }
    }

    fun setEnableDiagonalInputMapping(enabled: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setEnableDiagonalInputMapping(gameId, enabled)
        }
    }

    fun setProxyDomain(domain: String) {
        viewModelScope.launch {
            // The stored value is the result of normalizeProxyDomain, not the raw text, so it can
            // differ from what was typed.
            container.gameSettingsRepository.setProxyDomain(gameId, normalizeProxyDomain(domain))
        }
    }

    fun setSelectedAdditionalAppId(appId: String?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setSelectedAdditionalAppId(gameId, appId)
        }
    }

    /**
     * Selects a game data item, downloading it first if it is not installed. If the game cannot be
     * found nothing happens, even for an installed id. Example: installed {1, 2} and dataId 3
     * starts a download; its callback makes the set {1, 2, 3} and then stores 3 as selected.
     */
    fun selectGameData(dataId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val game = container.gameRepository.findGame(gameId) ?: return@launch
            // An already installed id is selected immediately, with no download.
            if (dataId in installedGameData.value) {
                container.gameSettingsRepository.setSelectedGameDataId(gameId, dataId)
                return@launch
            }
            // An id unknown to the game repository ends here without a download or selection.
            val item = container.gameRepository.findGameData(gameId, dataId) ?: return@launch
            // Not installed yet: download it first, then mark it installed and select it.
            container.downloadRepository.downloadGameData(game, item) {
                installedGameData.update { it + dataId }
                container.gameSettingsRepository.setSelectedGameDataId(gameId, dataId)
            }
        }
    }

    fun resetGameData() {
        viewModelScope.launch {
            // Storing null removes the selected game data id for this game.
            container.gameSettingsRepository.setSelectedGameDataId(gameId, null)
        }
    }

    fun refreshInstalledGameData() {
        viewModelScope.launch(Dispatchers.IO) {
            val game = container.gameRepository.findGame(gameId) ?: return@launch
            // Replaces the whole set, keeping ids added by downloads while it was computed.
            val before = installedGameData.value
            val ids = container.downloadRepository.installedGameDataIds(
                game,
                container.gameRepository.gameData(gameId)
            )
            // Example: before {1}, a download adds 3 meanwhile so current is {1, 3}, and the
            // lookup returns {1, 2}; the result is {1, 2, 3}. Ids that were in the snapshot but
            // are no longer found drop out.
            installedGameData.update { current -> ids + (current - before) }
        }
    }

    fun setAskApplicationOnStartup(value: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setAskApplicationOnStartup(gameId, value)
        }
    }

    fun setNewgroundsGamesIntegration(value: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setNewgroundsGamesIntegration(gameId, value)
        }
    }

    fun setUseNewgroundsMetadata(value: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setUseNewgroundsMetadata(gameId, value)
        }
    }

    fun setInGamePopups(value: Boolean?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setInGamePopups(gameId, value)
        }
    }

    fun setInGamePopupPosition(position: String?) {
        viewModelScope.launch {
            container.gameSettingsRepository.setInGamePopupPosition(gameId, position)
        }
    }

    /**
     * Reports false when no cached Newgrounds info or layout exists yet, including before the init
     * coroutine has loaded the info. It also reports false when the official layout is already
     * saved. Otherwise it reports saveOfficial's result. Every outcome is delivered on
     * Dispatchers.Main.
     */
    fun addOfficialGamepadLayout(onResult: (Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val info = newgroundsInfo.value
            val layout = info?.gamepadLayout()
            if (info == null || layout == null) {
                withContext(Dispatchers.Main) { onResult(false) }
                return@launch
            }
            // The id is built from gameId and the portal id, so adding the same official layout
            // twice finds the first copy.
            val layoutId = newgroundsOfficialGamepadLayoutId(gameId, info.portalId)
            val existingLayout = container.gamepadLayoutRepository.find(layoutId)
            if (existingLayout != null) {
                withContext(Dispatchers.Main) { onResult(false) }
                return@launch
            }
            // settings.value may still be the default state, in which case both titles are missing
            // and the fallback becomes "".
            val state = settings.value
            val fallbackTitle = state.game?.title ?: state.customGame?.title.orEmpty()
            val metadataTitle = container.newgroundsRepository.cachedMetadata(gameId)?.title
                ?.takeIf { it.isNotBlank() }
            // The suppression flag is cleared first, and its return value is discarded by let.
            // `saved` holds only saveOfficial's result.
            val saved = container.gameSettingsRepository.setNewgroundsOfficialLayoutSuppressed(gameId, false)
                .let {
                    container.gamepadLayoutRepository.saveOfficial(
                        id = layoutId,
                        gameId = gameId,
                        name = metadataTitle ?: fallbackTitle,
                        data = layout
                    )
                }
            withContext(Dispatchers.Main) { onResult(saved) }
        }
    }

    // The game's platform: the catalog game's, else the custom game's.
    private val platform: CatalogPlatform
        get() = platformOf(settings.value.game?.platform ?: settings.value.customGame?.platform ?: "")

    /**
     * Edits the layouts of one game; a new layout is created for this gameId, an existing one is
     * updated in place.
     */
    fun saveOnScreenLayout(
        id: String?,
        name: String,
        layoutData: OnScreenLayoutData,
        onSaved: (String) -> Unit = {},
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // onSaved runs on the main thread with the id of the created or updated layout.
            persistOnScreenLayout(id, name, layoutData, onSaved)
        }
    }

    /**
     * The layout row is deleted first, then gameSettingsRepository is asked to clear that layout
     * id.
     */
    fun deleteOnScreenLayout(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            container.onScreenLayoutRepository.delete(id)
            container.gameSettingsRepository.clearOnScreenLayout(id)
        }
    }

    /**
     * Copying leaves the source layout in place, so no settings are cleared here.
     */
    fun copyOnScreenLayout(id: String, ownerGameId: String, platform: CatalogPlatform?) {
        viewModelScope.launch(Dispatchers.IO) {
            container.onScreenLayoutRepository.copy(id, ownerGameId, platform)
        }
    }

    fun moveOnScreenLayout(id: String, ownerGameId: String, platform: CatalogPlatform?) {
        viewModelScope.launch(Dispatchers.IO) {
            // existing is null for an unknown id; null never equals ownerGameId, so the move is
            // still attempted.
            val existing = container.onScreenLayoutRepository.find(id)
            // Already owned by the target game: nothing to move.
            if (existing?.gameId == ownerGameId) return@launch

            // After the move, settings are cleared of this layout id. The app-wide default is
            // reset to "" when it named this layout, checked against settings.value, which may be
            // the default state.
            container.onScreenLayoutRepository.move(id, ownerGameId, platform)
            container.gameSettingsRepository.clearOnScreenLayout(id)
            if (settings.value.general?.defaultOnScreenLayoutId == id) {
                container.settingsRepository.setDefaultOnScreenLayoutId("")
            }
        }
    }

    /**
     * Decodes synchronously on the caller's thread. The nullable result comes straight from the
     * repository's decode of elementsJson.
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
            persistGamepadLayout(id, name, layoutData, onSaved)
        }
    }

    fun deleteGamepadLayout(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Looked up before delete, because the origin fields are needed after the row is gone.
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

    fun moveGamepadLayout(id: String, ownerGameId: String, platform: CatalogPlatform?) {
        viewModelScope.launch(Dispatchers.IO) {
            // A null entity skips both Newgrounds checks but still goes through move and the
            // settings cleanup.
            val entity = container.gamepadLayoutRepository.find(id)
            // Nothing to do when the layout already belongs to this game.
            if (entity?.gameId == ownerGameId) return@launch
            container.gamepadLayoutRepository.move(id, ownerGameId, platform)
            container.gameSettingsRepository.clearGamepadLayout(id)
            // A moved official Newgrounds layout must not be offered again for its original game.
            if (entity?.origin == "newgrounds" && !entity.originGameId.isBlank()) {
                container.gameSettingsRepository.setNewgroundsOfficialLayoutSuppressed(entity.originGameId, true)
            }
            // Resets the app-wide default gamepad layout to "" when it pointed at the moved
            // layout.
            if (settings.value.general?.defaultGamepadLayoutId == id) {
                container.settingsRepository.setDefaultGamepadLayoutId("")
            }
        }
    }

    /**
     * Unlike decodeOnScreenLayout, this returns non-null data decoded from bindingsJson, on the
     * caller's thread.
     */
    fun decodeGamepadLayout(entity: GamepadLayoutEntity): GamepadLayoutData {
        return container.gamepadLayoutRepository.decode(entity.bindingsJson)
    }

    /**
     * Runs the export on IO and reports on Main. The message is the exception's message, or "" on
     * success or when the exception has none.
     */
    fun exportLayout(uri: Uri, type: String, id: String, onComplete: (ok: Boolean, message: String) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = container.layoutTransferRepository.export(uri, type, id)
            withContext(Dispatchers.Main) {
                onComplete(result.isSuccess, result.exceptionOrNull()?.message.orEmpty())
            }
        }
    }

    /**
     * First step of an import. The caller gets the parsed layout, or null with the error message,
     * and can then pass that layout to importLayout.
     */
    fun readLayout(uri: Uri, type: String, onComplete: (layout: ImportedLayout?, message: String) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = container.layoutTransferRepository.read(uri, type)
            withContext(Dispatchers.Main) {
                onComplete(result.getOrNull(), result.exceptionOrNull()?.message.orEmpty())
            }
        }
    }

    /**
     * Second step of an import: stores a layout from readLayout under ownerGameId and platform.
     * The outcome is reported on Main in the same shape as exportLayout.
     */
    fun importLayout(
        layout: ImportedLayout,
        ownerGameId: String,
        platform: CatalogPlatform?,
        onComplete: (ok: Boolean, message: String) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = container.layoutTransferRepository.import(layout, ownerGameId, platform)
            withContext(Dispatchers.Main) {
                onComplete(result.isSuccess, result.exceptionOrNull()?.message.orEmpty())
            }
        }
    }
}
