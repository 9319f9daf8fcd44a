package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.input.defaultJ2meGamepadLayoutData
import io.pelnoria.swiff.data.input.defaultJ2meOnScreenLayoutData
import io.pelnoria.swiff.data.input.defaultScratchGamepadLayoutData
import io.pelnoria.swiff.data.input.defaultScratchOnScreenLayoutData
import io.pelnoria.swiff.data.input.j2meTvRemoteGamepadLayoutData
import io.pelnoria.swiff.data.input.withTvRemoteBindings
import io.pelnoria.swiff.data.newgrounds.NewgroundsGameInfo
import io.pelnoria.swiff.data.newgrounds.NewgroundsMedal
import io.pelnoria.swiff.data.remoteplay.ControlMessage
import io.pelnoria.swiff.data.runtime.SavedataWriteEvent
import io.pelnoria.swiff.data.runtime.ShockwaveRuntime
import io.pelnoria.swiff.data.runtime.FlashPlayer
import io.pelnoria.swiff.data.runtime.effectiveFlashRuntime
import io.pelnoria.swiff.data.runtime.effectiveShockwaveRuntime
import io.pelnoria.swiff.data.runtime.effectiveWebPlayer
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.decodeRuntimeVariants
import io.pelnoria.swiff.linux.wine.RuntimePerformanceProfile
import io.pelnoria.swiff.ui.settings.isAndroidTv
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Player state for one game. When remoteHello is non-null the screen runs as a remote-play guest.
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
     * This stays null until the platform is known. Until then the J2ME and Scratch defaults never
     * apply, and a change re-runs the settings combination.
     */
    private val gamePlatform = MutableStateFlow<CatalogPlatform?>(null)
    private val state = MutableStateFlow(GamePlayerState())
    // Newgrounds metadata for the running game.
    private val newgroundsInfo = MutableStateFlow<NewgroundsGameInfo?>(null)
    private val nowPlaying = MutableStateFlow(NowPlayingInfo())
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
    private val remoteGuest = remoteHello != null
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
        // Gamepad layouts use the same rule as on-screen layouts: blank gameId means shared by all
        // games.
        val gamepadLayoutsForGame = gamepadLayouts.filter { it.gameId.isBlank() || it.gameId == gameId }
        val layoutId = game?.onScreenLayoutId ?: app.defaultOnScreenLayoutId
        val layout = when {
            // The built-in J2ME and Scratch layouts replace the stored "default_on_screen" entry
            // only for those platforms. Every other id, or platform, is looked up among this
            // game's layouts, and an id with no match gives a null layout.
            layoutId == "default_on_screen" && platform == CatalogPlatform.J2ME ->
                defaultJ2meOnScreenLayoutData()
            layoutId == "default_on_screen" && platform == CatalogPlatform.SCRATCH ->
                defaultScratchOnScreenLayoutData()
            else ->
                layoutsForGame.firstOrNull { it.id == layoutId }
                    ?.let { container.onScreenLayoutRepository.decode(it.elementsJson) }
        }
        // A blank gamepad layout id falls back to "default_gamepad", so platform defaults still
        // apply. The on-screen id gets no such fallback.
        val gamepadLayoutId = (game?.gamepadLayoutId ?: app.defaultGamepadLayoutId)
            .ifBlank { "default_gamepad" }
        val gamepadLayout = when {
            gamepadLayoutId == "default_gamepad" && platform == CatalogPlatform.J2ME ->
                defaultJ2meGamepadLayoutData()
            gamepadLayoutId == "default_gamepad" && platform == CatalogPlatform.SCRATCH ->
                defaultScratchGamepadLayoutData()
            else ->
                gamepadLayoutsForGame.firstOrNull { it.id == gamepadLayoutId }
                    ?.let { container.gamepadLayoutRepository.decode(it.bindingsJson) }
        }
        // A TV remote layout is derived only while the default gamepad layout is selected. J2ME
        // gets its own dedicated layout, and other platforms get the default with TV remote
        // bindings added. Choosing a custom gamepad layout leaves this null.
        val tvRemoteGamepadLayout = if (gamepadLayoutId == "default_gamepad") {
            when {
                platform == CatalogPlatform.J2ME -> j2meTvRemoteGamepadLayoutData()
                gamepadLayout != null -> gamepadLayout.withTvRemoteBindings()
                else -> null
            }
        } else {
            null
        }
        // This maps each device to its decoded layout. "__none_input_layout__" drops the device,
        // and so does an id not found among this game's layouts. The raw id map is still passed on
        // as gamepadDeviceLayoutIds, so both may differ in keys.
        val perDeviceGamepadLayouts = app.gamepadDeviceLayoutIds
            .mapNotNull { (deviceKey, selectedLayoutId) ->
                if (selectedLayoutId == "__none_input_layout__") return@mapNotNull null
                gamepadLayoutsForGame
                    .firstOrNull { it.id == selectedLayoutId }
                    ?.let { deviceKey to container.gamepadLayoutRepository.decode(it.bindingsJson) }
            }
            .toMap()
        // Each field takes the per-game override when it is non-null and otherwise the app
        // setting. There are a few exceptions. blockUrlRedirections is true only while network
        // connections are disallowed, so allowing them forces it false. showOnScreenLayout is
        // always false on Android TV. proxyDomain has no app-level fallback and defaults to "".
        // runtimeVariants appends the game's decoded variants after the app's. loaded = true sets
        // every combined value apart from the EffectivePlayerSettings() start value given to
        // stateIn, which subscribers see until the first combination. With WhileSubscribed(5_000),
        // the upstream flows stay collected for 5 seconds after the last subscriber leaves.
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
            dualScreenOptions = DualScreenOptions(
                display = app.dualScreenDisplay,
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
            selectedOnScreenLayoutId = layoutId,
            selectedOnScreenLayout = layout,
            onScreenLayouts = layoutsForGame,
            selectedGamepadLayoutId = gamepadLayoutId,
            selectedGamepadLayout = gamepadLayout,
            selectedTvRemoteGamepadLayout = tvRemoteGamepadLayout,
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

    init {
        // Forward Newgrounds medal unlocks to [medalUnlocks].
        viewModelScope.launch(Dispatchers.IO) {
            // tryEmit never suspends this collector. An unlock is lost if no one is collecting
            // medalUnlocks, since the flow has no replay, or if its 16-slot buffer is full.
            // Collection ends when viewModelScope is cancelled.
            container.newgroundsRepository.medalUnlocks.collect { unlock ->
                medalUnlocks.tryEmit(unlock)
            }
        }
    }

    private var newgroundsCover: String = ""
    private var catalogCover: String = ""

}
