/*
 * Turns a game id into a ready RuntimeLaunch for the player screen and keeps the screen's state
 * flows current while it runs. prepare picks one of three paths: a remote-play guest built from
 * the host's Hello, a desktop-debug launch, or prepareWithSelection, which checks the network,
 * runtime dependencies, installation and app choice, then asks the runtime repository for the
 * launch. When a step needs the user, it parks a CompletableDeferred in a field and suspends. The
 * UI methods (playOffline, confirmLaunchDownload, importLaunchDependency and their cancels)
 * complete that deferred to resume it. Separately, settings combines app settings, per-game
 * overrides, stored layouts and the resolved platform into one EffectivePlayerSettings, and the
 * setters write back to those repositories, so changes flow back through that combine.
 */
package io.pelnoria.swiff.ui.state

import android.content.res.AssetManager
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.rufflenative.NativeBridge
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.discord.DiscordAccountRepository
import io.pelnoria.swiff.data.input.GamepadLayoutData
import io.pelnoria.swiff.data.input.OnScreenLayoutData
import io.pelnoria.swiff.data.input.defaultJ2meGamepadLayoutData
import io.pelnoria.swiff.data.input.defaultJ2meOnScreenLayoutData
import io.pelnoria.swiff.data.input.defaultScratchGamepadLayoutData
import io.pelnoria.swiff.data.input.defaultScratchOnScreenLayoutData
import io.pelnoria.swiff.data.input.j2meTvRemoteGamepadLayoutData
import io.pelnoria.swiff.data.input.withTvRemoteBindings
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.newgrounds.NewgroundsGameInfo
import io.pelnoria.swiff.data.newgrounds.NewgroundsMedal
import io.pelnoria.swiff.data.newgrounds.newgroundsOfficialGamepadLayoutId
import io.pelnoria.swiff.data.remoteplay.ControlMessage
import io.pelnoria.swiff.data.remoteplay.RemotePlaySession
import io.pelnoria.swiff.data.repository.ensureReady
import io.pelnoria.swiff.data.runtime.AdBlocker
import io.pelnoria.swiff.data.runtime.BrowseProxy
import io.pelnoria.swiff.data.runtime.FlashPlayer
import io.pelnoria.swiff.data.runtime.FlashRuntime
import io.pelnoria.swiff.data.runtime.LocalContentRoot
import io.pelnoria.swiff.data.runtime.RuntimeContentType
import io.pelnoria.swiff.data.runtime.RuntimeLaunch
import io.pelnoria.swiff.data.runtime.RuntimeProxyHandler
import io.pelnoria.swiff.data.runtime.SavedataBridge
import io.pelnoria.swiff.data.runtime.SavedataWriteEvent
import io.pelnoria.swiff.data.runtime.ShockwaveRuntime
import io.pelnoria.swiff.data.runtime.effectiveFlashRuntime
import io.pelnoria.swiff.data.runtime.effectiveShockwaveRuntime
import io.pelnoria.swiff.data.runtime.effectiveWebPlayer
import io.pelnoria.swiff.data.runtime.isDesktopDebug
import io.pelnoria.swiff.data.runtime.prepareCustom
import io.pelnoria.swiff.data.runtime.resolveRuntimeRoute
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.DeviceArchitecture
import io.pelnoria.swiff.domain.decodeRuntimeVariants
import io.pelnoria.swiff.domain.platformOf
import io.pelnoria.swiff.linux.LegacyWebComponent
import io.pelnoria.swiff.linux.wine.RuntimePerformanceProfile
import io.pelnoria.swiff.ui.components.applicationChoice
import io.pelnoria.swiff.ui.hasInternet
import io.pelnoria.swiff.ui.settings.isAndroidTv
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal data class ControlMapEntry(val id: String, val bindings: String)

data class PausedSnapshotPreview(val id: String, val path: String, val label: String)

/**
 * The defaults describe a closed keyboard with a generic prompt, so a plain ImeState() means no
 * text entry is in progress.
 */
data class ImeState(val active: Boolean = false, val hint: String = "Type the game's text")

/**
 * Open keyboard requested by a Superstar script (showKeyboard). [onSubmit]
 * resolves the game's pending callback ("" on cancel); [onTyping] streams the
 * draft so RemoteControlBridge can mirror it to a paired phone keyboard.
 */
data class SuperstarTextRequest(
    val hint: String,
    val onTyping: (String) -> Unit,
    val onSubmit: (String?) -> Unit,
)

/**
 * When custom is true, the game is looked up in customGameRepository instead of the catalog.
 * selectedAdditionalAppId is only read by prepare, as the first app selection. A non-null
 * remoteHello makes prepare skip every local lookup, download and prompt.
 */
class GamePlayerViewModel(
    internal val gameId: String,
    internal val container: AppContainer,
    private val custom: Boolean,
    private val selectedAdditionalAppId: String?,
    /**
     * The remote-play host's Hello when this screen runs as a guest. Null when running locally.
     */
    private val remoteHello: ControlMessage.Hello?,
) : ViewModel() {
    /**
     * Stays null until prepare resolves the platform. Because it feeds the settings combine, the
     * J2ME and Scratch built-in default layouts only take effect once it is set.
     */
    private val gamePlatform = MutableStateFlow<CatalogPlatform?>(null)
    /**
     * Single source of truth for the screen. Progress steps copy it, while error paths replace it
     * with a fresh GamePlayerState, which also drops any open prompt, app list or launch.
     */
    val state = MutableStateFlow(GamePlayerState())
    // Newgrounds metadata for the running game.
    val newgroundsInfo = MutableStateFlow<NewgroundsGameInfo?>(null)
    /**
     * Written by prepare and prepareWithSelection with title, artwork and platform id, and later
     * patched by refreshNewgroundsCover when a Newgrounds logo is cached.
     */
    val nowPlaying = MutableStateFlow(NowPlayingInfo())
    // Newgrounds medal unlocks forwarded from the Newgrounds repository.
    val medalUnlocks = MutableSharedFlow<NewgroundsMedal>(
        extraBufferCapacity = 16,
    )
    /**
     * Savedata write events from the savedata repository.
     */
    val savedataWrites: SharedFlow<SavedataWriteEvent> = container.savedataRepository.writeEvents
    /**
     * The remote-play session.
     */
    val remotePlay = container.remotePlaySession
    val discordAccount = container.discordAccount

    /** True when this screen runs as a remote-play guest. */
    val remoteGuest = remoteHello != null
    /**
     * Effective per-game settings: the app settings merged with the per-game overrides,
     * plus the selected on-screen and gamepad layouts.
     */
    val settings: StateFlow<EffectivePlayerSettings> = combine(
        container.settingsRepository.settings,
        container.gameSettingsRepository.observe(gameId),
        container.onScreenLayoutRepository.observeAll(),
        container.gamepadLayoutRepository.observeAll(),
        gamePlatform,
    ) { app, game, layouts, gamepadLayouts, platform ->
        // Only layouts shared by all games or bound to this game apply.
        val layoutsForGame = layouts.filter { it.gameId.isBlank() || it.gameId == gameId }
        // Gamepad layouts get the same rule as on-screen ones: a blank gameId is shared, otherwise
        // it must equal this game's id.
        val gamepadLayoutsForGame = gamepadLayouts.filter { it.gameId.isBlank() || it.gameId == gameId }
        // Unlike the gamepad id below, a blank on-screen id is kept as it is; it then matches no
        // stored layout, so layout ends up null.
        val layoutId = game?.onScreenLayoutId ?: app.defaultOnScreenLayoutId
        // The id "default_on_screen" maps to built-in data for J2ME and Scratch only. Any other
        // case looks up a stored layout by id and yields null when none of this game's layouts
        // match.
        val layout = when {
            layoutId == "default_on_screen" && platform == CatalogPlatform.J2ME ->
                defaultJ2meOnScreenLayoutData()
            layoutId == "default_on_screen" && platform == CatalogPlatform.SCRATCH ->
                defaultScratchOnScreenLayoutData()
            else ->
                layoutsForGame.firstOrNull { it.id == layoutId }
                    ?.let { container.onScreenLayoutRepository.decode(it.elementsJson) }
        }
        // A per-game value wins even if blank, and a blank result becomes "default_gamepad". For
        // example, per-game null with app "" gives "default_gamepad", and per-game "" with app
        // "pad1" also gives "default_gamepad".
        val gamepadLayoutId = (game?.gamepadLayoutId ?: app.defaultGamepadLayoutId)
            .ifBlank { "default_gamepad" }
        // Same choice as the on-screen layout: built-in data for J2ME and Scratch under the
        // default id, otherwise the stored layout with that id, or null.
        val gamepadLayout = when {
            gamepadLayoutId == "default_gamepad" && platform == CatalogPlatform.J2ME ->
                defaultJ2meGamepadLayoutData()
            gamepadLayoutId == "default_gamepad" && platform == CatalogPlatform.SCRATCH ->
                defaultScratchGamepadLayoutData()
            else ->
                gamepadLayoutsForGame.firstOrNull { it.id == gamepadLayoutId }
                    ?.let { container.gamepadLayoutRepository.decode(it.bindingsJson) }
        }
        // A TV-remote layout exists only while the default gamepad id is selected. J2ME gets its
        // dedicated layout, other platforms derive one from gamepadLayout, and a custom selection
        // yields null.
        val tvRemoteGamepadLayout = if (gamepadLayoutId == "default_gamepad") {
            when {
                platform == CatalogPlatform.J2ME -> j2meTvRemoteGamepadLayoutData()
                gamepadLayout != null -> gamepadLayout.withTvRemoteBindings()
                else -> null
            }
        } else {
            null
        }
        // Builds device key to decoded layout. Entries set to the "__none_input_layout__" marker
        // are dropped, and so are ids not among this game's layouts, so such devices have no entry
        // in the map.
        val perDeviceGamepadLayouts = app.gamepadDeviceLayoutIds
            .mapNotNull { (deviceKey, selectedLayoutId) ->
                if (selectedLayoutId == "__none_input_layout__") return@mapNotNull null
                gamepadLayoutsForGame
                    .firstOrNull { it.id == selectedLayoutId }
                    ?.let { deviceKey to container.gamepadLayoutRepository.decode(it.bindingsJson) }
            }
            .toMap()
        // Each game?.x ?: app.x field uses the per-game override when it is non-null. logLevel,
        // dualScreen, autoHideOnScreenLayout, notifyFriendUpdates, savingIndicator,
        // remotePlayEnabled and customDrives come only from the app settings. proxyDomain comes
        // only from the game, defaulting to "". runtimeVariants appends the game's decoded
        // variants to the app's. blockUrlRedirections is forced false whenever network connections
        // are allowed. showOnScreenLayout is forced false on Android TV.
        EffectivePlayerSettings(
            loaded = true,
            flashRuntime = effectiveFlashRuntime(game?.flashRuntime, app.flashRuntime),
            webPlayer = effectiveWebPlayer(game?.webPlayer, app.webPlayer),
            shockwaveRuntime = effectiveShockwaveRuntime(game?.shockwaveRuntime, app.shockwaveRuntime),
            resolution = game?.resolution ?: app.gameResolution,
            stretchResolution = game?.stretchResolution ?: app.stretchResolution,
            framerate = game?.framerate ?: app.gameFramerate,
            ruffleQuality = game?.ruffleQuality ?: app.ruffleQuality,
            ruffleRenderer = game?.ruffleRenderer ?: app.ruffleRenderer,
            mouseMode = game?.mouseMode ?: app.mouseMode,
            mouseSensitivity = game?.mouseSensitivity ?: app.mouseSensitivity,
            showVirtualMouse = game?.showVirtualMouse ?: app.showVirtualMouse,
            virtualMouseSize = game?.virtualMouseSize ?: app.virtualMouseSize,
            onScreenLayoutOpacity = game?.onScreenLayoutOpacity ?: app.onScreenLayoutOpacity,
            webViewUserAgent = game?.webViewUserAgent ?: app.webViewUserAgent,
            performanceProfile = RuntimePerformanceProfile.fromId(
                game?.performanceProfile ?: app.performanceProfile.id,
            ),
            logLevel = app.logLevel,
            runtimeVariants = app.runtimeVariants + decodeRuntimeVariants(game?.runtimeVariants),
            blockAds = game?.blockAds ?: app.blockAds,
            injectFlashRuntime = game?.injectFlashRuntime ?: app.injectFlashRuntime,
            injectShockwaveRuntime = game?.injectShockwaveRuntime ?: app.injectShockwaveRuntime,
            injectUnityRuntime = game?.injectUnityRuntime ?: app.injectUnityRuntime,
            injectedFlashPlayer = FlashPlayer.entries.firstOrNull { it.id == (game?.injectedFlashPlayer ?: app.injectedFlashPlayer) },
            injectedShockwaveRuntime = ShockwaveRuntime.fromIdOrNull(game?.injectedShockwaveRuntime ?: app.injectedShockwaveRuntime),
            blockUrlRedirections = !(game?.allowNetworkConnections ?: app.allowNetworkConnections) &&
                (game?.blockUrlRedirections ?: app.blockUrlRedirections),
            allowNetworkConnections = game?.allowNetworkConnections ?: app.allowNetworkConnections,
            allowedOrientations = game?.allowedOrientations ?: app.allowedOrientations,
            gameAlignment = game?.gameAlignment ?: app.gameAlignment,
            avoidDisplayCutout = game?.avoidDisplayCutout ?: app.avoidDisplayCutout,
            gameBackground = game?.gameBackground ?: app.gameBackground,
            quickPanelPausesContent = game?.quickPanelPausesContent ?: app.quickPanelPausesContent,
            dualScreenIntegration = game?.dualScreenIntegration ?: app.dualScreenIntegration,
            dualScreen = DualScreenOptions(
                displayId = app.dualScreenDisplay,
                showClock = app.dualScreenShowClock,
                clockFormat = app.dualScreenClockFormat,
                showBattery = app.dualScreenShowBattery,
                showBatteryPercentage = app.dualScreenShowBatteryPercentage,
                dim = app.dualScreenDim,
                quickMenuOnSecondary = app.dualScreenQuickMenuOnSecondary,
                showQuickMenuButton = app.dualScreenShowQuickMenuButton,
                showInputButton = app.dualScreenShowInputButton,
            ),
            confirmExit = game?.confirmExit ?: app.confirmExit,
            onlyShowGameContent = game?.onlyShowGameContent ?: app.onlyShowGameContent,
            proxyDomain = game?.proxyDomain ?: "",
            showOnScreenLayout = if (isAndroidTv(container.appContext)) false else (game?.showOnScreenLayout ?: app.showOnScreenLayout),
            showOnScreenLayoutWithGamepad = game?.showOnScreenLayoutWithGamepad ?: app.showOnScreenLayoutWithGamepad,
            autoHideOnScreenLayout = app.autoHideOnScreenLayout,
            directGamepadInput = game?.directGamepadInput ?: app.directGamepadInput,
            enableDiagonalInputMapping = game?.enableDiagonalInputMapping ?: app.enableDiagonalInputMapping,
            onScreenLayoutId = layoutId,
            onScreenLayout = layout,
            onScreenLayouts = layoutsForGame,
            gamepadLayoutId = gamepadLayoutId,
            gamepadLayout = gamepadLayout,
            tvRemoteGamepadLayout = tvRemoteGamepadLayout,
            gamepadDeviceLayoutIds = app.gamepadDeviceLayoutIds,
            gamepadDeviceLayouts = perDeviceGamepadLayouts,
            gamepadLayouts = gamepadLayoutsForGame,
            // Newgrounds integration: global switch AND the per-game override (null =
            // follow global).
            newgroundsGamesIntegration = app.newgroundsGamesIntegration &&
                (game?.newgroundsGamesIntegration ?: true),
            inGamePopups = game?.inGamePopups ?: app.inGamePopups,
            notifyFriendUpdates = app.notifyFriendUpdates,
            inGamePopupPosition = game?.inGamePopupPosition ?: app.inGamePopupPosition,
            savingIndicator = app.savingIndicator,
            remotePlayEnabled = app.remotePlayEnabled,
            customDrives = app.customDrives,
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        EffectivePlayerSettings(),
    )

    /**
     * Started once at construction on Dispatchers.IO, independent of whether prepare is ever
     * called.
     */
    init {
        // Forward this game's Newgrounds medal unlocks to [medalUnlocks].
        viewModelScope.launch(Dispatchers.IO) {
            // Unlocks for other games are dropped. An unlock is lost if no one is collecting
            // medalUnlocks, since the flow has no replay; a full 16-slot buffer suspends the
            // collector. Collection ends when viewModelScope is cancelled.
            container.newgroundsRepository.medalUnlocks.collect(MedalUnlockCollector(this@GamePlayerViewModel))
        }
    }

    /**
     * Newgrounds logo URL set by refreshNewgroundsCover; when non-blank, cover() prefers it over
     * catalog or custom artwork, and "" means none.
     */
    private var newgroundsCover: String = ""
    /**
     * Catalog logo URL, set only on the catalog path of prepareWithSelection. showRichPresence
     * prefers it over the state's artwork, which may be the Newgrounds logo.
     */
    private var catalogCover: String = ""

    /**
     * Non-null only while requestDownload is suspended. confirmLaunchDownload and
     * cancelLaunchDownload complete it, and the ?. makes them no-ops when nothing is waiting.
     */
    private var downloadDecision: CompletableDeferred<Boolean>? = null
    /**
     * Non-null only while ensureDependencies waits for a component file. importLaunchDependency
     * and cancelLaunchDownload complete it.
     */
    private var importDecision: CompletableDeferred<Uri?>? = null
    /**
     * Non-null only while requestOffline waits. playOffline and cancelOffline complete it with
     * true or false.
     */
    private var offlineDecision: CompletableDeferred<Boolean>? = null
    /**
     * Makes prepare run once per ViewModel. selectApplication calls prepareWithSelection directly,
     * so it is not blocked by this flag.
     */
    private var preparationStarted = false
    /**
     * Keeps the start log line to one per ViewModel, even when prepareWithSelection runs again
     * after an app selection.
     */
    private var startLogged = false

    /**
     * Returns true when the resolved route needs nothing more, or once every missing component is
     * installed. It returns false after writing an error into state, or when the user declines or
     * cancels a prompt, so callers just stop.
     */
    private suspend fun ensureDependencies(platformId: String, title: String, cover: String): Boolean {
        // Reads the repositories directly because the settings StateFlow may still hold its
        // unloaded EffectivePlayerSettings() default at this point.
        val globalSettings = container.settingsRepository.settings.first()
        val gameSettings = container.gameSettingsRepository.find(gameId)
        // Any platform id not listed here, including an unknown one, is treated as Flash content.
        val contentType = when (platformId) {
            CatalogPlatform.UNITY.id -> RuntimeContentType.UNITY
            CatalogPlatform.SHOCKWAVE.id -> RuntimeContentType.SHOCKWAVE
            CatalogPlatform.HTML5.id -> RuntimeContentType.HTML5
            CatalogPlatform.WEB.id -> RuntimeContentType.WEB
            CatalogPlatform.J2ME.id -> RuntimeContentType.J2ME
            CatalogPlatform.SCRATCH.id -> RuntimeContentType.SCRATCH
            else -> RuntimeContentType.FLASH
        }
        // Uses the same per-game-over-app precedence and variant concatenation as the settings
        // combine, plus the device and native-library capabilities.
        val route = resolveRuntimeRoute(
            type = contentType,
            engine = effectiveFlashRuntime(gameSettings?.flashRuntime, globalSettings.flashRuntime),
            webPlayer = effectiveWebPlayer(gameSettings?.webPlayer, globalSettings.webPlayer),
            wineSupported = DeviceArchitecture.supportsWine,
            ruffleNativeAvailable = NativeBridge.available,
            shockwaveRuntime = effectiveShockwaveRuntime(gameSettings?.shockwaveRuntime, globalSettings.shockwaveRuntime),
            engineOptions = globalSettings.runtimeVariants + decodeRuntimeVariants(gameSettings?.runtimeVariants),
        )
        // A route that cannot run on this device ends preparation with its message. No download is
        // offered.
        if (route.availabilityError.isNotBlank()) {
            state.value = GamePlayerState(loading = false, title = title, artworkUrl = cover, error = route.availabilityError)
            return false
        }
        // Only Wine-based routes have downloadable requirements; every other route is ready here.
        if (!route.usesWine) return true
        val repository = container.linuxRuntimeRepository
        // For example, a navigator route with the WEB_PLAYER Flash runtime and no Unity plugin
        // asks for the navigator and the Flash plugin. The projector is only requested when the
        // route uses neither the navigator nor the Shockwave Wine player.
        val missing = repository.missingRequirements(
            navigator = route.usesNavigator,
            flashPlugin = route.usesNavigator && !route.usesUnityPlugin &&
                route.flashRuntime == FlashRuntime.WEB_PLAYER,
            projector = !route.usesNavigator && !route.usesShockwaveWine,
            unityPlugin = route.usesUnityPlugin,
            shockwaveProjector = route.usesShockwaveWine)
        // The "arm64" entry in missing is handled as an unsupported device rather than a
        // downloadable component.
        if ("arm64" in missing) {
            state.value = GamePlayerState(loading = false, title = title, artworkUrl = cover,
                error = container.appContext.getString(R.string.dependencies_unsupported_device))
            return false
        }
        // Keeps RuntimeDependency's declaration order; keys in missing that match no entry are
        // ignored.
        val required = RuntimeDependency.entries.filter { it.key in missing }
        if (required.isEmpty()) return true
        // The prompt lists the titles of every required component.
        val confirmationPrompt = LaunchDownloadPrompt(required.map { it.title })
        val alreadyQueued = container.downloadRepository.queue.value.map { it.game.id }
        // If any required id is already in the download queue, no confirmation is asked.
        // requestDownload then shows the prompt as started and returns true at once.
        val isNotQueued = required.none { it.id in alreadyQueued }
        if (!requestDownload(confirmationPrompt, title, cover, isNotQueued)) return false
        // Components are installed one at a time, in order; the first failure stops the loop with
        // an error.
        for (dependency in required) {
            val installation = if (dependency.requiresImport) {
                // Wait for the user to pick the component file to import.
                val selection = CompletableDeferred<Uri?>()
                // Stored before the prompt is published, so an import or cancel from the UI always
                // finds a deferred to complete.
                importDecision = selection
                state.value = state.value.copy(
                    downloadPrompt = LaunchDownloadPrompt(listOf(dependency.title), importDependency = dependency))
                // Suspends until importLaunchDependency or cancelLaunchDownload supplies a result.
                val uri = selection.await()
                importDecision = null
                // A null result, from a cancel or an import with no file, stops preparation
                // without an error message.
                if (uri == null) return false
                // Marks the single-component prompt as started while the import runs.
                state.value = state.value.copy(downloadPrompt = state.value.downloadPrompt?.copy(started = true))
                when (dependency) {
                    // ROOTFS cannot be imported, so this yields a failure and falls into the error
                    // branch below.
                    RuntimeDependency.ROOTFS -> Result.failure(IllegalArgumentException("The rootfs cannot be imported"))
                    RuntimeDependency.NAVIGATOR ->
                        repository.importComponent(LegacyWebComponent.NAVIGATOR, uri)
                    RuntimeDependency.FLASH_PLAYER ->
                        repository.importComponent(LegacyWebComponent.FLASH_PLAYERS, uri)
                    RuntimeDependency.UNITY_PLUGIN ->
                        repository.importComponent(LegacyWebComponent.UNITY_PLUGIN, uri)
                    RuntimeDependency.SHOCKWAVE_PLAYER ->
                        repository.importComponent(LegacyWebComponent.SHOCKWAVE_PLAYERS, uri)
                }
            } else {
                // Every other dependency is enqueued as a download, and the result of that enqueue
                // is awaited before the next component.
                trackDownload(listOf(dependency.id)) { enqueueRuntimeDependency(container, dependency).await() }
            }
            // A failure replaces the whole state with the error, or the generic download_failed
            // text when the exception has no message.
            if (installation.isFailure) {
                state.value = GamePlayerState(loading = false, title = title, artworkUrl = cover,
                    error = installation.exceptionOrNull()?.message
                        ?: container.appContext.getString(R.string.download_failed))
                return false
            }
        }
        // Every component is in place, so the prompt is removed and preparation continues.
        state.value = state.value.copy(downloadPrompt = null)
        return true
    }

    // Returns whether the game is installed, offering and tracking a download when it is not.
    private suspend fun ensureInstalled(entity: GameEntity): Boolean {
        // Like ensureDependencies, returns false after setting an error or after the user
        // declines, so the caller only needs to stop.
        val appContext = container.appContext
        // Reconciling the stored install with the catalog's game data only happens online.
        if (appContext.hasInternet()) {
            container.downloadRepository.reconcileInstalledGame(
                entity,
                container.gameRepository.gameData(gameId)
            )
        }
        // A null result or any status other than "installed" counts as not installed and leads to
        // a download.
        if (container.downloadRepository.prepareInstalledGame(gameId)?.status == "installed") {
            return true
        }
        // If the game is already queued, no confirmation is asked; requestDownload gets false and
        // proceeds at once.
        val queued = container.downloadRepository.queue.value
            .any { it.game.id == gameId }
        // A default LaunchDownloadPrompt stands for the game itself, unlike the component prompts
        // built in ensureDependencies.
        val prompt = LaunchDownloadPrompt()
        val promptSignal = requestDownload(
            prompt,
            entity.title,
            cover(entity.logoUrl),
            !queued
        )
        if (!promptSignal) return false

        // The download of this game is tracked under its own id.
        val outcome = trackDownload(listOf(gameId)) {
            container.downloadRepository.downloadGame(entity)
        }
        // On failure, the state is replaced with the exception message or the generic
        // download_failed text, keeping title and artwork.
        if (outcome.isFailure) {
            state.value = GamePlayerState(
                loading = false,
                title = entity.title,
                artworkUrl = cover(entity.logoUrl),
                error = outcome.exceptionOrNull()?.message
                    ?: container.appContext.getString(R.string.download_failed),
            )
            return false
        }
        // Only the prompt is cleared; loading stays true until prepareWithSelection publishes the
        // launch.
        state.value = state.value.copy(
            downloadPrompt = null
        )
        return true
    }

    /**
     * Meant to be called once the screen is shown; repeated calls return immediately.
     */
    fun prepare() {
        if (preparationStarted) return
        preparationStarted = true
        // Read into a local so the smart cast to non-null holds inside the branch.
        val remote = remoteHello
        if (remote != null) {
            // Remote guest: the launch is built from the host's Hello.
            gamePlatform.value = platformOf(remote.platform)
            // The guest launch leaves the string fields blank and points its content root at
            // filesDir/remote-play, creating that directory if needed. The movie size and the
            // Hello itself come from the host.
            state.value = GamePlayerState(
                loading = false,
                title = remote.title,
                creator = remote.creator,
                artworkUrl = remote.artworkUrl,
                launch = RuntimeLaunch(
                    gameId,
                    remote.title,
                    "",
                    io.pelnoria.swiff.data.runtime.LocalContentRoot(
                        java.io.File(container.appContext.filesDir, "remote-play").apply { mkdirs() }),
                    "",
                    "",
                    "",
                    emptyList(),
                    "",
                    "",
                    "",
                    "",
                    "",
                    movieWidth = remote.movieWidth,
                    movieHeight = remote.movieHeight,
                    remoteHello = remote,
                ),
            )
            // The guest shows the host's title, artwork and platform as now playing.
            nowPlaying.value = NowPlayingInfo(
                title = remote.title,
                artworkUrl = remote.artworkUrl,
                platform = remote.platform,
            )
            return
        }
        // A desktop-debug id skips the catalog, dependency checks and downloads, and is treated as
        // a WEB game with its content root at filesDir/desktop-debug.
        if (gameId.isDesktopDebug()) {
            gamePlatform.value = CatalogPlatform.WEB
            val dir = java.io.File(container.appContext.filesDir, "desktop-debug").apply { mkdirs() }
            // For example, an id whose text after the first ':' is "run" gives debugExecutable
            // "run". An id with no ':' gives "".
            state.value = GamePlayerState(
                loading = false,
                title = "CALTANIA_DEBUG",
                launch = RuntimeLaunch(
                    gameId,
                    "CALTANIA_DEBUG",
                    "",
                    LocalContentRoot(dir),
                    "",
                    "",
                    "",
                    emptyList(),
                    "",
                    "",
                    "",
                    "",
                    "",
                    // Everything after the ':' in the debug id is handed to the runtime.
                    debugExecutable = gameId.substringAfter(':', ""),
                ),
            )
            return
        }
        // Normal path: the constructor's app selection, possibly null, is used as the first
        // choice.
        prepareWithSelection(selectedAdditionalAppId)
    }

    /**
     * Resolves the game and the application to run ([appId], else the stored choice, asking first
     * when the game wants that), then its runtime components, its installation and any Newgrounds
     * embed, and publishes the launch. A failure ends in [GamePlayerState.error]; a declined
     * prompt just stops.
     */
    private fun prepareWithSelection(appId: String?) {
        // Runs on Dispatchers.IO and can run more than once, since selectApplication restarts it
        // with a concrete app id.
        viewModelScope.launch(Dispatchers.IO) {
            val appSettings = container.settingsRepository.settings.first()
            // Resets the flags from a previous run and stores savedataLocationUri, which
            // savedataBridge reads later.
            state.value = state.value.copy(
                loading = true,
                askApplication = false,
                error = "",
                savedataLocationUri = appSettings.savedataLocationUri,
            )
            // Connectivity is sampled once, and every offline decision in this run uses that
            // value.
            val online = container.appContext.hasInternet()
            // Both branches yield a Result<RuntimeLaunch> unless they return early from the launch
            // block. Early returns leave state as the last step set it.
            val result: Result<RuntimeLaunch> = if (custom) {
                val entity = container.customGameRepository.find(gameId)
                if (entity == null) {
                    // A missing custom entry replaces the state with an error and no title.
                    state.value = GamePlayerState(loading = false,
                        error = container.appContext.getString(R.string.custom_game_not_found))
                    return@launch
                }
                val platform = platformOf(entity.platform)
                gamePlatform.value = platform
                // Runs before cover() so that a cached Newgrounds logo, when enabled, wins over
                // the custom cover path.
                refreshNewgroundsCover()
                val artwork = cover(entity.coverPath)
                state.value = state.value.copy(title = entity.title, creator = entity.developer, artworkUrl = artwork)
                nowPlaying.value = NowPlayingInfo(entity.title, artwork, platform.id)
                // Web shortcuts and Newgrounds items load from the network, so going on offline
                // needs the user's consent.
                val offlinePrompt = when {
                    // Online, no prompt is needed. Offline, a WEB shortcut or an entry with a
                    // portal id asks first, and any other custom game goes ahead silently.
                    online -> null
                    platform == CatalogPlatform.WEB -> OfflinePrompt.WEB_SHORTCUT
                    entity.portalId.isNotBlank() -> OfflinePrompt.NEWGROUNDS
                    else -> null
                }
                // Declining the offline prompt just stops.
                if (offlinePrompt != null && !requestOffline(entity.title, artwork, offlinePrompt)) return@launch
                if (!ensureDependencies(entity.platform, entity.title, artwork)) return@launch
                // Only entries with a portal id look up a cached Newgrounds embed, which may be
                // null.
                val embed = entity.portalId.takeIf { it.isNotBlank() }
                    ?.let { container.newgroundsRepository.cachedEmbed(gameId, it) }
                // ensureReady comes first; any failure, from it or from prepareCustom's
                // getOrThrow, becomes this Result's failure.
                container.customGameRepository.ensureReady(entity)
                    .mapCatching { ready -> container.runtimeRepository.prepareCustom(ready, embed).getOrThrow() }
            } else {
                val entity = container.gameRepository.findGame(gameId)
                // A catalog id missing from the local database ends with an error and no title.
                if (entity == null) {
                    state.value = GamePlayerState(loading = false,
                        error = container.appContext.getString(R.string.game_not_found_local_database))
                    return@launch
                }
                val platform = platformOf(entity.platform)
                gamePlatform.value = platform
                // Stored for showRichPresence before any prompt can stop this run.
                catalogCover = entity.logoUrl
                refreshNewgroundsCover()
                val artwork = cover(entity.logoUrl)
                state.value = state.value.copy(title = entity.title, creator = entity.developer, artworkUrl = artwork)
                nowPlaying.value = NowPlayingInfo(entity.title, artwork, platform.id)
                // The game's Newgrounds application is only refreshed when online.
                if (online) container.gameRepository.refreshNewgroundsApplication(entity)
                val gameSettings = container.gameSettingsRepository.find(gameId)
                val additionalApps = container.gameRepository.additionalApps(gameId)
                // An app picked on this screen is used as it is; otherwise the stored choice is,
                // unless the game asks on startup or that choice is gone.
                val choice = applicationChoice(
                    defaultLabel = container.appContext.getString(R.string.main_application),
                    additionalApps = additionalApps,
                    preferredApplicationId = appId ?: gameSettings?.selectedAdditionalAppId,
                    dialogOnStartup = if (appId != null) false else gameSettings?.askApplicationOnStartup,
                    streamingMode = container.newgroundsRepository.hasLogin(),
                )
                // When the choice must be asked on startup, preparation stops here with the
                // options shown. selectApplication later calls back in with a concrete id, which
                // skips this branch.
                if (appId == null && choice.askOnStartup) {
                    state.value = state.value.copy(
                        loading = false,
                        applicationOptions = choice.options,
                        selectedApplicationId = choice.selectedId,
                        askApplication = true,
                        applicationMissing = choice.missingSelection,
                    )
                    return@launch
                }
                // The resolved choice is published even when no dialog is needed.
                state.value = state.value.copy(
                    applicationOptions = choice.options,
                    selectedApplicationId = choice.selectedId,
                    applicationMissing = choice.missingSelection,
                )
                // Option ids for additional apps take the form "app:<id>"; the main application
                // matches none, so additional is null.
                val additional = additionalApps.firstOrNull { "app:${it.id}" == choice.selectedId }
                // A Newgrounds app decides which offline prompt appears and whether an embed is
                // fetched.
                val newgroundsApp = additional != null && container.newgroundsRepository.isNewgroundsApp(additional.id)
                // Offline, a catalog game always asks for consent, using the Newgrounds wording
                // when the selected app is one.
                if (!online && !requestOffline(entity.title, artwork,
                        if (newgroundsApp) OfflinePrompt.NEWGROUNDS else OfflinePrompt.GAME)) return@launch
                // Runtime components come before the game's own download; either one can stop the
                // run.
                if (!ensureDependencies(entity.platform, entity.title, artwork)) return@launch
                if (!ensureInstalled(entity)) return@launch
                // Runs after installation; its boolean result is ignored here.
                syncOfficialGamepadLayout(entity.title)
                // Online the Newgrounds page is resolved again; offline the cached embed is used.
                val embed = if (!newgroundsApp) {
                    null
                } else if (online) {
                    container.newgroundsRepository.resolveAndCacheResult(entity).getOrNull()
                } else {
                    container.newgroundsRepository.portalId(entity.source)
                        ?.let { container.newgroundsRepository.cachedEmbed(gameId, it) }
                }
                // Asked again after ensureInstalled so the launch uses the current install record;
                // null turns into a download_failed failure.
                val download = container.downloadRepository.prepareInstalledGame(gameId)
                // A selected game-data entry that cannot be found gives null.
                val gameData = gameSettings?.selectedGameDataId?.let { container.gameRepository.findGameData(gameId, it) }
                if (download == null) {
                    Result.failure(IllegalStateException(container.appContext.getString(R.string.download_failed)))
                } else {
                    container.runtimeRepository.prepare(
                        entity,
                        download,
                        additional = additional,
                        gameData = gameData,
                        newgroundsEmbed = embed,
                        refreshNewgrounds = newgroundsApp && online,
                        j2meResolution = gameSettings?.resolution ?: appSettings.gameResolution,
                        j2meFramerate = gameSettings?.framerate ?: appSettings.gameFramerate,
                    )
                }
            }
            // Success clears every prompt and publishes the launch. Failure replaces the state
            // with the error while keeping the title and artwork already shown.
            result.fold(
                onSuccess = { prepared ->
                    if (!startLogged) {
                        startLogged = true
                        // Logged once per ViewModel, as the prepared game id and content type.
                        Log.i("Player", "Starting ${prepared.gameId} (${prepared.contentType})")
                    }
                    newgroundsInfo.value = container.newgroundsRepository.cachedGameInfo(gameId)
                    state.value = state.value.copy(
                        loading = false,
                        downloadPrompt = null,
                        offlinePrompt = null,
                        askApplication = false,
                        launch = prepared,
                    )
                },
                onFailure = { error ->
                    state.value = GamePlayerState(
                        loading = false,
                        title = state.value.title,
                        artworkUrl = state.value.artworkUrl,
                        error = error.message ?: container.appContext.getString(R.string.download_failed),
                    )
                },
            )
        }
    }

    /**
     * Prepares the chosen app. When [remember] is set, the app is stored as the game's default
     * and the app choice is no longer asked for on startup.
     */
    fun selectApplication(appId: String, remember: Boolean) {
        // Saving runs in its own coroutine, in parallel with the preparation below. This does not
        // race the choice itself, because prepareWithSelection uses appId directly.
        if (remember) {
            viewModelScope.launch(Dispatchers.IO) {
                container.gameSettingsRepository.setSelectedAdditionalAppId(gameId, appId)
                container.gameSettingsRepository.setAskApplicationOnStartup(gameId, false)
            }
        }
        // A non-null appId skips the startup dialog and bypasses preparationStarted.
        prepareWithSelection(appId)
    }

    fun consumeNotice() {
        // Only clears the notice text; everything else is kept.
        state.value = state.value.copy(notice = "")
    }

    fun playOffline() {
        // The prompt is hidden first, then the waiting requestOffline resumes with true. With
        // nothing waiting, only the prompt is cleared.
        state.value = state.value.copy(offlinePrompt = null)
        offlineDecision?.complete(true)
    }

    fun cancelOffline() {
        // Resuming with false makes prepareWithSelection return without an error message.
        state.value = state.value.copy(offlinePrompt = null)
        offlineDecision?.complete(false)
    }

    /**
     * Unlike cancelling, confirming keeps the download prompt on screen and only marks it
     * started.
     */
    fun confirmLaunchDownload() {
        // Only the started flag changes. If no prompt is shown, downloadPrompt stays null.
        state.value = state.value.copy(
            downloadPrompt = state.value.downloadPrompt?.copy(started = true),
        )
        downloadDecision?.complete(true)
    }

    /**
     * Completes both deferreds, so it cancels whichever is pending: a download confirmation
     * (false) or a component import (null).
     */
    fun cancelLaunchDownload() {
        state.value = state.value.copy(downloadPrompt = null)
        downloadDecision?.complete(false)
        importDecision?.complete(null)
    }

    /**
     * The import prompt stays visible; ensureDependencies then marks it started or stops on null.
     */
    fun importLaunchDependency(uri: Uri?) {
        importDecision?.complete(uri)
    }

    /**
     * Re-read the cached Newgrounds game info.
     */
    fun refreshNewgroundsInfo() {
        // Only reads the cache on Dispatchers.IO; nothing is fetched.
        viewModelScope.launch(Dispatchers.IO) {
            newgroundsInfo.value = container.newgroundsRepository.cachedGameInfo(gameId)
        }
    }

    /**
     * Keeps loading true while the prompt is shown, and returns whatever the UI completes the
     * deferred with.
     */
    private suspend fun requestOffline(
        title: String,
        artworkUrl: String,
        confirm: OfflinePrompt?
    ): Boolean {
        val consent = CompletableDeferred<Boolean>()
        // Published before the state change, so a tap on the prompt finds the deferred.
        offlineDecision = consent
        state.value = state.value.copy(
            loading = true,
            title = title,
            artworkUrl = artworkUrl,
            offlinePrompt = confirm
        )
        val allowed = consent.await()
        // Cleared after resuming, so a later playOffline or cancelOffline call does nothing.
        offlineDecision = null
        return allowed
    }

    /**
     * allowDownload false means no confirmation step. The prompt appears already started and true
     * is returned at once.
     */
    private suspend fun requestDownload(
        confirm: LaunchDownloadPrompt,
        title: String,
        artworkUrl: String,
        allowDownload: Boolean
    ): Boolean {
        // With no confirmation step, the prompt is shown straight away in its started state.
        state.value = state.value.copy(
            loading = true,
            title = title,
            artworkUrl = artworkUrl,
            downloadPrompt = confirm.copy(started = !allowDownload)
        )
        // Without a confirmation step the download goes ahead at once.
        if (!allowDownload) return true
        // Suspends until confirmLaunchDownload or cancelLaunchDownload completes the deferred.
        val consent = CompletableDeferred<Boolean>()
        downloadDecision = consent
        val allowed = consent.await()
        downloadDecision = null
        return allowed
    }

    /**
     * Save the official gamepad layout from the cached Newgrounds game info and
     * select it for this game. `false` means nothing was applied.
     */
    private suspend fun syncOfficialGamepadLayout(load: String): Boolean {
        // Each missing piece returns false in turn: no cached info, no layout assets in it, or the
        // app-wide official-layout setting turned off.
        val info = container.newgroundsRepository.cachedGameInfo(gameId) ?: return false
        val assets = info.gamepadLayout() ?: return false
        val official = container.settingsRepository.settings.first()
        if (!official.newgroundsOfficialGamepadLayout) return false
        val existing = container.gameSettingsRepository.find(gameId)
        // The layout id comes from the game id and portal id, so saving again targets the same
        // stored layout.
        val id = newgroundsOfficialGamepadLayoutId(gameId, info.portalId)
        val installed = container.gamepadLayoutRepository.find(id)
        // Suppression only blocks the first install; a layout that already exists is saved again
        // and re-selected.
        if (installed == null && existing?.newgroundsOfficialLayoutSuppressed == true) return false
        // The cached Newgrounds title is used when non-blank; otherwise the name passed by the
        // caller is used.
        val title = container.newgroundsRepository.cachedMetadata(gameId)?.title?.
        takeIf { it.isNotBlank() }?: load

        val applied = container.gamepadLayoutRepository.saveOfficial(
            id,
            gameId,
            title,
            assets
        )
        // The layout is selected for this game only when saveOfficial reports that it applied it.
        if (applied) {
            container.gameSettingsRepository.setGamepadLayoutId(gameId, id)
        }
        return applied
    }

    /**
     * Binds the bridge to the savedata location captured in state by prepareWithSelection. It is
     * passed along as stored; the remote and debug paths never set it. The parameters are renamed
     * as they pass through: paths become legacyNamespaces, mode writeLockNamespace and excludes
     * secondaryNamespaces. runtimeId defaults to the runtime's id, or "" when runtime is null.
     */
    fun savedataBridge(
        name: String,
        paths: List<String>,
        mode: String,
        excludes: List<String> = emptyList(),
        runtime: FlashRuntime? = null,
        runtimeId: String = runtime?.id.orEmpty(),
    ): SavedataBridge =
        container.savedataRepository.bridge(
            location = state.value.savedataLocationUri,
            namespace = name,
            legacyNamespaces = paths,
            writeLockNamespace = mode,
            secondaryNamespaces = excludes,
            runtime = runtime,
            runtimeId = runtimeId,
        )

    /**
     * Ad-block rules are loaded on each call when adBlockByGame is true; false passes null.
     */
    fun browseProxy(adBlockByGame: Boolean): BrowseProxy =
        BrowseProxy(
            container.httpClient,
            if (adBlockByGame) AdBlocker.rules(container.appContext) else null,
            container.newgroundsRepository,
            gameId,
        )

    // The flags are passed through unchanged, while adBlock only decides whether ad-block rules
    // are loaded; false passes null, meaning no rules.
    fun proxyHandler(
        assets: AssetManager,
        launch: RuntimeLaunch,
        domain: String,
        allowNetwork: Boolean,
        onlyShowGameContent: Boolean = false,
        blockNavigation: Boolean = false,
        adBlock: Boolean = true,
    ): RuntimeProxyHandler =
        container.runtimeRepository.proxyHandler(
            assets,
            launch,
            domain,
            allowNetwork,
            onlyShowGameContent,
            blockNavigation,
            if (adBlock) AdBlocker.rules(container.appContext) else null,
        )

    /**
     * Prefers the cached Newgrounds logo. For example, with newgroundsCover "" the catalog or
     * custom link is returned as is.
     */
    private fun cover(externalLink: String): String = newgroundsCover.ifBlank { externalLink }

    /** Refresh the cached Newgrounds logo when Newgrounds metadata is enabled and publish it to now-playing. */
    private suspend fun refreshNewgroundsCover() {
        val perGame = container.gameSettingsRepository.find(gameId)
        val settings = container.settingsRepository.settings.first()
        // The per-game useNewgroundsMetadata flag, when set, overrides the app's
        // newgroundsUpdateGameInformation.
        newgroundsCover = if (perGame?.useNewgroundsMetadata ?: settings.newgroundsUpdateGameInformation) {
            container.newgroundsRepository.cachedMetadata(gameId)?.logoUrl.orEmpty()
        } else {
            ""
        }
        // Only a non-blank logo is published, so when metadata is off or uncached the previous
        // artworkUrl in nowPlaying stays as it was.
        if (newgroundsCover.isNotBlank()) {
            nowPlaying.value = nowPlaying.value.copy(artworkUrl = newgroundsCover)
        }
    }

    /** Show this game as Swiff's rich presence. */
    fun showRichPresence() {
        val current = state.value
        // Nothing is shown until a launch has been published.
        if (current.launch == null) return
        // A blank gameId falls back to the host's save namespace from remoteHello, or "" when
        // there is none.
        val entryKey = gameId.ifBlank { remoteHello?.saveNamespace.orEmpty() }
        container.richPresence.show(
            entryKey,
            current.title,
            artworkUrl = catalogCover.ifBlank { current.artworkUrl },
        )
    }

    /** Clear Swiff's rich presence. */
    fun hideRichPresence() {
        container.richPresence.hide()
    }

    /** Record this session's play time, or zero when play-time tracking is off. */
    fun recordPlayTime(elapsedMillis: Long) {
        // Runs on Dispatchers.IO; a session that never reached a launch is not recorded.
        viewModelScope.launch(Dispatchers.IO) {
            if (state.value.launch == null) return@launch
            val settings = container.settingsRepository.settings.first()
            val perGame = container.gameSettingsRepository.find(gameId)
            val track = perGame?.trackPlayingTime ?: settings.trackPlayingTime
            // With tracking off, the session is still recorded, but with zero active time.
            container.playHistoryRepository.record(gameId, remote = custom, activeMillis = if (track) elapsedMillis else 0L)
        }
    }

    fun setOnScreenLayoutId(value: String) {
        viewModelScope.launch {
            // A blank id is stored as null, clearing the per-game choice so the app default
            // applies again.
            container.gameSettingsRepository.setOnScreenLayoutId(gameId, value.takeIf { it.isNotBlank() })
        }
    }

    fun setMouseMode(value: String) {
        // The value is stored as it is, with no blank check.
        viewModelScope.launch {
            container.gameSettingsRepository.setMouseMode(gameId, value)
        }
    }

    fun setShowVirtualMouse(value: Boolean) {
        viewModelScope.launch {
            container.gameSettingsRepository.setShowVirtualMouse(gameId, value)
        }
    }


    fun setShowOnScreenLayout(enabled: Boolean) {
        viewModelScope.launch { container.gameSettingsRepository.setShowOnScreenLayout(gameId, enabled) }
    }

    fun setOnScreenLayoutOpacity(value: Float) {
        viewModelScope.launch { container.gameSettingsRepository.setOnScreenLayoutOpacity(gameId, value) }
    }

    /** Auto-hide has no per-game value, so this sets the app's. */
    fun setAutoHideOnScreenLayout(enabled: Boolean) {
        viewModelScope.launch { container.settingsRepository.setAutoHideOnScreenLayout(enabled) }
    }

    fun setGamepadLayoutId(layoutId: String) {
        // A blank id is stored as null, which makes the settings combine fall back to the app
        // default gamepad layout.
        viewModelScope.launch { container.gameSettingsRepository.setGamepadLayoutId(gameId, layoutId.ifBlank { null }) }
    }

    fun setGamepadDeviceLayoutId(descriptor: String, layoutId: String?) {
        // Stored app-wide, keyed by device descriptor, so it applies to every game; null is passed
        // through as it is.
        viewModelScope.launch { container.settingsRepository.setGamepadDeviceLayoutId(descriptor, layoutId) }
    }

    fun setDirectGamepadInput(override: Boolean?) {
        // A null override means the game follows the app's directGamepadInput setting.
        viewModelScope.launch { container.gameSettingsRepository.setDirectGamepadInput(gameId, override) }
    }

    fun setEnableDiagonalInputMapping(override: Boolean?) {
        // A null override means the game follows the app's enableDiagonalInputMapping setting.
        viewModelScope.launch { container.gameSettingsRepository.setEnableDiagonalInputMapping(gameId, override) }
    }

    /**
     * Launched on Dispatchers.IO; onSaved runs on the main thread once the layout is stored.
     */
    fun saveOnScreenLayout(id: String?, name: String, data: OnScreenLayoutData, onSaved: (String) -> Unit = {}) {
        viewModelScope.launch(Dispatchers.IO) { SaveOnScreenLayoutBlock(id, this@GamePlayerViewModel, name, data, onSaved).execute() }
    }

    fun saveGamepadLayout(id: String?, name: String, data: GamepadLayoutData, onSaved: (String) -> Unit = {}) {
        viewModelScope.launch(Dispatchers.IO) { SaveGamepadLayoutBlock(id, this@GamePlayerViewModel, name, data, onSaved).execute() }
    }
}

private class UserCanceledException : Exception()

/**
 * Walks the cause chain recursively. For example, a wrapper exception whose cause is a
 * UserCanceledException gives true, while a chain ending with a null cause and no match gives
 * false.
 */
private fun isUserCanceled (t: Throwable): Boolean {
    return t is UserCanceledException || (t.cause?.let { isUserCanceled(it) } ?: false)
}
