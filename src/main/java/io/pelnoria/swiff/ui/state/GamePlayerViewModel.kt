package io.pelnoria.swiff.ui.state

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.discord.DiscordAccountRepository
import io.pelnoria.swiff.data.newgrounds.NewgroundsGameInfo
import io.pelnoria.swiff.data.newgrounds.NewgroundsMedal
import io.pelnoria.swiff.data.remoteplay.ControlMessage
import io.pelnoria.swiff.data.remoteplay.RemotePlaySession
import io.pelnoria.swiff.data.runtime.FlashRuntime
import io.pelnoria.swiff.data.runtime.RuntimeContentType
import io.pelnoria.swiff.data.runtime.SavedataWriteEvent
import io.pelnoria.swiff.data.runtime.effectiveFlashRuntime
import io.pelnoria.swiff.data.runtime.effectiveShockwaveRuntime
import io.pelnoria.swiff.data.runtime.effectiveWebPlayer
import io.pelnoria.swiff.data.runtime.resolveRuntimeRoute
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.DeviceArchitecture
import io.pelnoria.swiff.domain.decodeRuntimeVariants
import io.pelnoria.swiff.linux.LegacyWebComponent
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn

class GamePlayerViewModel(
    private val gameId: String,
    private val container: AppContainer,
    private val custom: Boolean = false,
    additionalAppId: String? = null,
    remoteJoinCode: String = "",
    remoteCallId: String = "",
    remoteHost: Boolean = false,
) : ViewModel() {
    private var downloadDecision: CompletableDeferred<Boolean>? = null
    private var importDecision: CompletableDeferred<Uri?>? = null
    private var offlineDecision: CompletableDeferred<Boolean>? = null
    private var preparationStarted = false
    private var startLogged = false

    val selectedAdditionalAppId: String = additionalAppId.orEmpty()
    private val remoteHello = ControlMessage.Hello(remoteCallId, remoteHost)

    private val gamePlatform = MutableStateFlow(CatalogPlatform.FLASH)

    private val state = MutableStateFlow(GamePlayerState())

    private val newgroundsInfo = MutableStateFlow<NewgroundsGameInfo?>(null)
    private val nowPlaying = MutableStateFlow<NowPlayingInfo?>(null)

    /**
     * Up to 8 unlocks can wait for a slow collector before emitting suspends.
     */
    private val medalUnlocks = MutableSharedFlow<NewgroundsMedal>(extraBufferCapacity = 8)
    private val savedataWrites: SharedFlow<SavedataWriteEvent> = container.savedataWrites

    private val remotePlay = RemotePlaySession(remoteJoinCode, remoteHello)
    private val discordAccount: DiscordAccountRepository = container.discordAccountRepository
    val remoteGuest: Boolean = remoteJoinCode.isNotBlank()

    val settings: StateFlow<EffectivePlayerSettings> = container.gameSettingsRepository
        .effectiveSettings(gameId)
        .stateIn(viewModelScope, SharingStarted.Eagerly, EffectivePlayerSettings())

    private var newgroundsCover: String? = null
    private var catalogCover: String? = null

    /**
     * Returns true once the resolved route has every component it needs, false if unavailable,
     * declined or failed, after writing the failure into state.
     */
    private suspend fun ensureDependencies(platformId: String, title: String, cover: String): Boolean {
        val globalSettings = container.settingsRepository.settings.first()
        val gameSettings = container.gameSettingsRepository.find(gameId)
        // Any platform id not listed here is treated as Flash content.
        val contentType = when (platformId) {
            CatalogPlatform.UNITY.id -> RuntimeContentType.UNITY
            CatalogPlatform.SHOCKWAVE.id -> RuntimeContentType.SHOCKWAVE
            CatalogPlatform.HTML5.id -> RuntimeContentType.HTML5
            CatalogPlatform.WEB.id -> RuntimeContentType.WEB
            CatalogPlatform.J2ME.id -> RuntimeContentType.J2ME
            CatalogPlatform.SCRATCH.id -> RuntimeContentType.SCRATCH
            else -> RuntimeContentType.FLASH
        }
        val route = resolveRuntimeRoute(
            contentType = contentType,
            flashRuntime = effectiveFlashRuntime(gameSettings?.flashRuntime, globalSettings.flashRuntime),
            webPlayer = effectiveWebPlayer(gameSettings?.webPlayer, globalSettings.webPlayer),
            arm64Available = DeviceArchitecture.supportsWine,
            shockwaveRuntime = effectiveShockwaveRuntime(gameSettings?.shockwaveRuntime, globalSettings.shockwaveRuntime),
            runtimeVariants = globalSettings.runtimeVariants + decodeRuntimeVariants(gameSettings?.runtimeVariants),
        )
        if (route.availabilityError.isNotBlank()) {
            state.value = GamePlayerState(preparing = false, title = title, cover = cover, failure = route.availabilityError)
            return false
        }
        // Only Wine routes need locally installed components, so others can launch immediately.
        if (!route.usesWine) return true
        val repository = container.linuxRuntimeRepository
        val missing = repository.missingRequirements(
            navigator = route.usesNavigator,
            needsFlashDesktop = route.usesNavigator && !route.usesUnityPlugin &&
                route.flashRuntime == FlashRuntime.WEB_PLAYER,
            needsEmulationRuntime = !route.usesNavigator && !route.usesShockwaveWine,
            unity = route.usesUnityPlugin,
            shockwave = route.usesShockwaveWine)
        // An "arm64" gap cannot be fixed by downloading, so it fails with the unsupported-device
        // message instead of prompting.
        if ("arm64" in missing) {
            state.value = GamePlayerState(preparing = false, title = title, cover = cover,
                failure = container.appContext.getString(R.string.dependencies_unsupported_device))
            return false
        }
        // Dependencies follow RuntimeDependency declaration order, and missing keys matching no
        // entry are ignored.
        val required = RuntimeDependency.entries.filter { it.key in missing }
        if (required.isEmpty()) return true
        val confirmationPrompt = LaunchDownloadPrompt(required.map { it.title })
        val alreadyQueued = container.downloadRepository.queue.value.map { it.game.id }
        // False as soon as any required dependency is already in the download queue.
        val isNotQueued = required.none { it.id in alreadyQueued }
        if (!requestDownload(confirmationPrompt, title, cover, isNotQueued)) return false
        // Installs run one at a time; the first failure stops the loop and later dependencies are
        // not attempted.
        for (dependency in required) {
            val installation = if (dependency.requiresImport) {
                // Wait for the user to pick the component file to import.
                val selection = CompletableDeferred<Uri?>()
                // Kept in a field so the prompt's answer can complete this deferred; it is cleared
                // once answered.
                importDecision = selection
                state.value = state.value.copy(
                    downloadPrompt = LaunchDownloadPrompt(listOf(dependency.title), dependency = dependency))
                val uri = selection.await()
                importDecision = null
                // No file picked means preparation stops here.
                if (uri == null) return false
                state.value = state.value.copy(downloadPrompt = state.value.downloadPrompt?.copy(importing = true))
                when (dependency) {
                    // The rootfs has no import path, so this result is reported as a failure
                    // below.
                    RuntimeDependency.ROOTFS -> Result.failure(IllegalArgumentException("The rootfs cannot be imported"))
                    RuntimeDependency.NAVIGATOR ->
                        repository.importComponent(LegacyWebComponent.NAVIGATOR, uri)
                    RuntimeDependency.FLASH_PLAYER ->
                        repository.importComponent(LegacyWebComponent.FLASH_PLAYERS, uri)
                    RuntimeDependency.UNITY_PLUGIN ->
                        repository.importComponent(LegacyWebComponent.UNITY_PLUGIN, uri)
                    RuntimeDependency.SHOCKWAVE ->
                        repository.importComponent(LegacyWebComponent.SHOCKWAVE_PLAYERS, uri)
                }
            } else {
                trackDownload(listOf(dependency.id)) { enqueueRuntimeDependency(container, dependency).await() }
            }
            if (installation.isFailure) {
                state.value = GamePlayerState(preparing = false, title = title, cover = cover,
                    failure = installation.exceptionOrNull()?.message
                        ?: container.appContext.getString(R.string.download_failed))
                return false
            }
        }
        // The prompt is cleared only after every dependency has installed.
        state.value = state.value.copy(downloadPrompt = null)
        return true
    }
}
