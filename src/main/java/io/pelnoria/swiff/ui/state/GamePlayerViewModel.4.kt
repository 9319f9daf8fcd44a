package io.pelnoria.swiff.ui.state

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.discord.DiscordAccountRepository
import io.pelnoria.swiff.data.newgrounds.NewgroundsGameInfo
import io.pelnoria.swiff.data.newgrounds.NewgroundsMedal
import io.pelnoria.swiff.data.remoteplay.ControlMessage
import io.pelnoria.swiff.data.remoteplay.RemotePlaySession
import io.pelnoria.swiff.data.runtime.LocalContentRoot
import io.pelnoria.swiff.data.runtime.RuntimeLaunch
import io.pelnoria.swiff.data.runtime.SavedataWriteEvent
import io.pelnoria.swiff.data.runtime.isDesktopDebug
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.platformOf
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class GamePlayerViewModel(
    private val gameId: String,
    private val container: AppContainer,
    val remoteGuest: Boolean = false,
    /** App of a multi-app game to prepare, if one is already chosen. */
    private val selectedAdditionalAppId: String? = null,
    /** Host's Hello for a remote guest session; preparation builds the launch from it. */
    private val remoteHello: ControlMessage.Hello? = null,
) : ViewModel() {

    val state = MutableStateFlow(GamePlayerState())

    val newgroundsInfo = MutableStateFlow<NewgroundsGameInfo?>(null)

    val nowPlaying = MutableStateFlow(NowPlayingInfo())

    /** The platform of the launched title. */
    private val gamePlatform = MutableStateFlow<CatalogPlatform?>(null)

    /**
     * Medals emitted while no collector is subscribed are dropped. Up to four can wait for a slow
     * collector before emitting suspends.
     */
    val medalUnlocks = MutableSharedFlow<NewgroundsMedal>(extraBufferCapacity = 4)

    /** Savedata writes as they happen. */
    val savedataWrites: kotlinx.coroutines.flow.SharedFlow<SavedataWriteEvent> = container.runtimeEnvironment.savedataWrites

    /** Remote-play session. */
    val remotePlay: RemotePlaySession = RemotePlaySession(
        appContext = container.appContext,
        runInput = container.runInput,
        scope = viewModelScope,
    )

    val discordAccount = DiscordAccountRepository(container.appContext, container.bitmapLoader)

    /** Persisted emulator settings, translated to engine flags for each launch. */
    val settings: StateFlow<EffectivePlayerSettings> = container.playerSettings.observe(gameId)
        .stateIn(viewModelScope, SharingStarted.Eagerly, PlayerSettings.Default)

    /**
     * Each decision is pending while a prompt waits for the user and is resolved by the matching
     * action below.
     */
    private var importDecision: CompletableDeferred<Uri?>? = null
    private var downloadDecision: CompletableDeferred<Boolean>? = null
    private var offlineDecision: CompletableDeferred<Boolean>? = null
    private var preparationStarted = false

    fun prepare() {
        // Preparation runs once per view model, so later calls return here even if the first run
        // is still in progress.
        if (preparationStarted) return
        preparationStarted = true
        val remote = remoteHello
        if (remote != null) {
            // Remote guest: the launch is built from the host's Hello.
            gamePlatform.value = platformOf(remote.platform)
            state.value = GamePlayerState(
                loading = false,
                title = remote.title,
                creatorName = remote.creator,
                appIcon = remote.artworkUrl,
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
            nowPlaying.value = NowPlayingInfo(
                gameTitle = remote.title,
                gameArtUrl = remote.artworkUrl,
                gamePlatform = remote.platform,
            )
            // A remote guest never reaches the desktop-debug or regular preparation below.
            return
        }
        if (isDesktopDebug(gameId)) {
            gamePlatform.value = CatalogPlatform.WEB
            val dir = java.io.File(container.appContext.filesDir, "desktop-debug").apply { mkdirs() }
            // With no ':' in the id, the debug executable is empty.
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
        prepareWithSelection(selectedAdditionalAppId)
    }

    /**
     * Prepares the chosen app. When [remember] is set, the app is stored as the game's default
     * and the app choice is no longer asked for on startup.
     */
    fun selectApplication(appId: String, remember: Boolean) {
        if (remember) {
            // The writes run on the IO dispatcher and are not awaited, so the app is prepared
            // before the default is stored.
            viewModelScope.launch(Dispatchers.IO) {
                container.gameSettingsRepository.setSelectedAdditionalAppId(gameId, appId)
                container.gameSettingsRepository.setAskApplicationOnStartup(gameId, false)
            }
        }
        prepareWithSelection(appId)
    }

    fun consumeNotice() {
        state.value = state.value.copy(launchNotice = "")
    }

    fun playOffline() {
        // The prompt is cleared before the decision is completed. If no decision is pending, only
        // the prompt changes. A second answer is ignored because a completed deferred keeps its
        // first value.
        state.value = state.value.copy(offlineLaunchPrompt = null)
        offlineDecision?.complete(true)
    }

    fun cancelOffline() {
        state.value = state.value.copy(offlineLaunchPrompt = null)
        offlineDecision?.complete(false)
    }

    /**
     * Unlike cancelling, confirming keeps the download prompt on screen and only marks it
     * confirmed.
     */
    fun confirmLaunchDownload() {
        state.value = state.value.copy(
            downloadPrompt = state.value.downloadPrompt?.copy(confirmed = true),
        )
        downloadDecision?.complete(true)
    }

    fun cancelLaunchDownload() {
        state.value = state.value.copy(downloadPrompt = null)
        downloadDecision?.complete(false)
        // Cancelling the download also resolves a pending import with null, so a wait for either
        // decision resumes.
        importDecision?.complete(null)
    }

    fun importLaunchDependency(uri: Uri?) {
        // A null uri resolves the pending import the same way cancelling does.
        importDecision?.complete(uri)
    }

}
