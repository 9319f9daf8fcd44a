package io.pelnoria.swiff.ui.state

import android.content.res.AssetManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.remoteplay.ControlMessage
import io.pelnoria.swiff.data.runtime.AdBlocker
import io.pelnoria.swiff.data.runtime.BrowseProxy
import io.pelnoria.swiff.data.runtime.FlashRuntime
import io.pelnoria.swiff.data.runtime.RuntimeLaunch
import io.pelnoria.swiff.data.runtime.RuntimeProxyHandler
import io.pelnoria.swiff.data.runtime.SavedataBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

internal data class ControlMapEntry(val id: String, val bindings: String)

data class NowPlayingInfo(
    val durationSeconds: Int? = null,
    val logoUrl: String? = null,
    val positionSeconds: Int? = null,
)

data class PausedSnapshotPreview(val id: String, val path: String, val label: String)

data class GamePlayerState(
    val title: String = "Game",
    val artworkUrl: String? = null,
    val loading: Boolean = true,
    val error: String? = null,
    val flashInstalled: Boolean = true,
    val launch: RuntimeLaunch? = null,
    val superstarMessages: List<String> = emptyList(),
    val superstarTabs: List<SuperstarTab> = emptyList(),
    val superstarHand: List<SuperstarCard> = emptyList(),
    val superstarDrawing: Boolean = false,
    val savedataLocationUri: String? = null,
    val paused: Boolean = false,
    val fps: Int = 0,
    val hotkeys: List<SwiffHotkey> = emptyList(),
    val autoFire: Boolean = false,
    val touchDevice: Boolean = false,
    val ime: ImeState = ImeState(),
    val legendaryVideoUrl: String? = null,
    val legendaryLabel: String = "",
    val legendaryProgressPercent: Int? = null,
    val showSnapshotToast: Boolean = false,
    val highStars: Boolean = false,
    val modMenuOpen: Boolean = false,
    val modCheats: List<CheatScript> = emptyList(),
    val modLogFiles: List<String> = emptyList(),
    val createGlobalCheatTitle: String = "",
    val createCheatCode: String = "",
    val createCheatGlobal: Boolean = false,
    val aiCheatPrompt: String = "",
    val aiCheatLoading: Boolean = false,
    val aiCheatError: String? = null,
    val mouseMode: String = "auto",
    val showVirtualMouse: Boolean = false,
)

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

class GamePlayerViewModel(
    private val gameId: String,
    private val container: AppContainer,
    private val custom: Boolean,
    private val remoteHello: ControlMessage.Hello?,
) : ViewModel() {
    val state = MutableStateFlow(GamePlayerState())
    private val nowPlaying = MutableStateFlow(NowPlayingInfo())

    // Superstar engine — plays the bundled .ss scripts in-app.
    private val superstar = SuperstarEngine(container.appContext)

    // Effective per-game + global settings feed — drives live FPS / hotkeys /
    // ads toggles into the running player without re-launching.
    val settings: StateFlow<EffectivePlayerSettings> = combine(
        container.settingsRepository.settings,
        container.gameSettingsRepository.observe(gameId),
    ) { global, perGame -> EffectivePlayerSettings.resolve(global, perGame) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, EffectivePlayerSettings.resolve(GlobalPlayerSettings(), null))
    private var newgroundsCover: String = ""
    private var catalogCover: String = ""

    // The savedata location is read from the current state when the bridge is built, so later
    // changes need a new bridge. runtimeId defaults to the runtime's id, or empty with no runtime.
    fun savedataBridge(
        name: String,
        paths: List<String>,
        mode: String,
        excludes: List<String> = emptyList(),
        runtime: FlashRuntime? = null,
        runtimeId: String = runtime?.id.orEmpty(),
    ): SavedataBridge =
        container.savedataRepository.bridge(
            locationUri = state.value.savedataLocationUri,
            gameName = name,
            objectIds = paths,
            mode = mode,
            excludePrefixes = excludes,
            runtime = runtime,
            runtimeId = runtimeId,
        )

    // Ad-block rules are loaded only when the flag is set; otherwise the proxy gets null.
    fun browseProxy(adBlockByGame: Boolean): BrowseProxy =
        BrowseProxy(
            container.httpClient,
            if (adBlockByGame) AdBlocker.rules(container.appContext) else null,
            container.newgroundsRepository,
            gameId,
        )

    // adBlockByGame is passed through unchanged, while adBlock only decides whether ad-block rules
    // are loaded; false passes null, meaning no rules.
    fun proxyHandler(
        assets: AssetManager,
        launch: RuntimeLaunch,
        gameUrl: String,
        adBlockByGame: Boolean,
        rtmpProbeShim: Boolean = false,
        keepBrowserAssets: Boolean = false,
        purgeRuffleCache: Boolean = false,
        adBlock: Boolean = true,
    ): RuntimeProxyHandler =
        container.runtimeRepository.proxyHandler(
            assets,
            launch,
            gameUrl,
            adBlockByGame,
            rtmpProbeShim,
            keepBrowserAssets,
            purgeRuffleCache,
            if (adBlock) AdBlocker.rules(container.appContext) else null,
        )

    // The Newgrounds logo takes priority; the caller's link is used only while no logo is cached
    // or metadata is off.
    private fun cover(externalLink: String): String = newgroundsCover.ifBlank { externalLink }

    /** Refresh the cached Newgrounds logo when Newgrounds metadata is enabled and publish it to now-playing. */
    private suspend fun refreshNewgroundsCover() {
        val perGame = container.gameSettingsRepository.find(gameId)
        val settings = container.settingsRepository.settings.first()
        // A per-game choice wins whenever it is set; only a null per-game value falls back to the
        // global Newgrounds setting.
        newgroundsCover = if (perGame?.useNewgroundsMetadata ?: settings.newgroundsUpdateGameInformation) {
            container.newgroundsRepository.cachedMetadata(gameId)?.logoUrl.orEmpty()
        } else {
            ""
        }
        // Only a non-blank logo is published, so when metadata is off or uncached the previous
        // logoUrl in nowPlaying stays as it was.
        if (newgroundsCover.isNotBlank()) {
            nowPlaying.value = nowPlaying.value.copy(logoUrl = newgroundsCover)
        }
    }

    /** Show this game as Swiff's rich presence. */
    fun showRichPresence() {
        val current = state.value
        if (current.launch == null) return
        // Games with no catalog id fall back to the remote host's save namespace, and to an empty
        // key when neither exists.
        val entryKey = gameId.ifBlank { remoteHello?.saveNamespace.orEmpty() }
        // A blank catalogCover lets the state's artwork URL be used instead.
        container.richPresence.show(
            entryKey,
            current.title,
            artwork = catalogCover.ifBlank { current.artworkUrl },
        )
    }

    /** Clear Swiff's rich presence. */
    fun hideRichPresence() {
        container.richPresence.hide()
    }

    /** Record this session's play time, or zero when play-time tracking is off. */
    fun recordPlayTime(elapsedMillis: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            // Checked inside the coroutine, so a session that never produced a launch records
            // nothing at all.
            if (state.value.launch == null) return@launch
            val settings = container.settingsRepository.settings.first()
            val perGame = container.gameSettingsRepository.find(gameId)
            // Per-game tracking overrides the global switch only when it is set.
            val track = perGame?.trackPlayingTime ?: settings.trackPlayingTime
            // A history entry is written even with tracking off; only the active time is zeroed,
            // so the play still counts.
            container.playHistoryRepository.record(gameId, remote = custom, activeMillis = if (track) elapsedMillis else 0L)
        }
    }

    fun setOnScreenLayoutId(value: String) {
        viewModelScope.launch {
            // A blank id is stored as null, clearing the per-game layout rather than saving an
            // empty name.
            container.gameSettingsRepository.setOnScreenLayoutId(gameId, value.takeIf { it.isNotBlank() })
        }
    }

    fun setMouseMode(value: String) {
        viewModelScope.launch {
            container.gameSettingsRepository.setMouseMode(gameId, value)
        }
    }

    fun setShowVirtualMouse(value: Boolean) {
        viewModelScope.launch {
            container.gameSettingsRepository.setShowVirtualMouse(gameId, value)
        }
    }

}
