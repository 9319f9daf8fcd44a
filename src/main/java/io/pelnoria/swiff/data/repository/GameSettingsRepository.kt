package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.dao.GameSettingsDao
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.domain.decodeRuntimeVariants
import io.pelnoria.swiff.domain.encodeRuntimeVariants
import kotlinx.coroutines.flow.Flow

/**
 * Per-game setting overrides. A null value means the game follows the app-wide setting. Each
 * setter reads the game's row (or starts a fresh one) and writes it back with one field changed.
 */
class GameSettingsRepository(private val dao: GameSettingsDao) {

    suspend fun find(gameId: String): GameSettingsEntity? = dao.find(gameId)

    fun observe(gameId: String): Flow<GameSettingsEntity?> = dao.observe(gameId)

    fun observeAll(): Flow<List<GameSettingsEntity>> = dao.observeAll()

    suspend fun delete(gameId: String) = dao.delete(gameId)

    /** Clears the on-screen layout of every game that uses [layoutId]. */
    suspend fun clearOnScreenLayout(layoutId: String) = dao.clearOnScreenLayout(layoutId)

    /** Clears the gamepad layout of every game that uses [layoutId]. */
    suspend fun clearGamepadLayout(layoutId: String) = dao.clearGamepadLayout(layoutId)

    private suspend fun update(gameId: String, change: (GameSettingsEntity) -> GameSettingsEntity) {
        dao.upsert(change(dao.find(gameId) ?: GameSettingsEntity(gameId)))
    }

    suspend fun setResolution(gameId: String, value: String?) = update(gameId) { it.copy(resolution = value) }
    suspend fun setStretchResolution(gameId: String, value: Boolean?) = update(gameId) { it.copy(stretchResolution = value) }
    suspend fun setRuffleQuality(gameId: String, value: String?) = update(gameId) { it.copy(ruffleQuality = value) }
    suspend fun setRuffleRenderer(gameId: String, value: String?) = update(gameId) { it.copy(ruffleRenderer = value) }
    suspend fun setMouseMode(gameId: String, value: String?) = update(gameId) { it.copy(mouseMode = value) }
    suspend fun setShowVirtualMouse(gameId: String, value: Boolean?) = update(gameId) { it.copy(showVirtualMouse = value) }
    suspend fun setShowOnScreenLayout(gameId: String, value: Boolean?) = update(gameId) { it.copy(showOnScreenLayout = value) }
    suspend fun setShowOnScreenLayoutWithGamepad(gameId: String, value: Boolean?) =
        update(gameId) { it.copy(showOnScreenLayoutWithGamepad = value) }
    suspend fun setOnScreenLayoutId(gameId: String, value: String?) = update(gameId) { it.copy(onScreenLayoutId = value) }
    suspend fun setGamepadLayoutId(gameId: String, value: String?) = update(gameId) { it.copy(gamepadLayoutId = value) }
    suspend fun setProxyDomain(gameId: String, value: String?) = update(gameId) { it.copy(proxyDomain = value) }
    suspend fun setSelectedAdditionalAppId(gameId: String, value: String?) =
        update(gameId) { it.copy(selectedAdditionalAppId = value) }
    suspend fun setSelectedGameDataId(gameId: String, value: Int?) = update(gameId) { it.copy(selectedGameDataId = value) }
    suspend fun setAskApplicationOnStartup(gameId: String, value: Boolean?) =
        update(gameId) { it.copy(askApplicationOnStartup = value) }
    suspend fun setNewgroundsGamesIntegration(gameId: String, value: Boolean?) =
        update(gameId) { it.copy(newgroundsGamesIntegration = value) }
    suspend fun setUseNewgroundsMetadata(gameId: String, value: Boolean?) = update(gameId) { it.copy(useNewgroundsMetadata = value) }
    suspend fun setInGamePopups(gameId: String, value: Boolean?) = update(gameId) { it.copy(inGamePopups = value) }
    suspend fun setInGamePopupPosition(gameId: String, value: String?) = update(gameId) { it.copy(inGamePopupPosition = value) }
    suspend fun setNewgroundsOfficialLayoutSuppressed(gameId: String, value: Boolean?) =
        update(gameId) { it.copy(newgroundsOfficialLayoutSuppressed = value) }
    suspend fun setDirectGamepadInput(gameId: String, value: Boolean?) = update(gameId) { it.copy(directGamepadInput = value) }
    suspend fun setEnableDiagonalInputMapping(gameId: String, value: Boolean?) =
        update(gameId) { it.copy(enableDiagonalInputMapping = value) }
    suspend fun setMouseSensitivity(gameId: String, value: Float?) = update(gameId) { it.copy(mouseSensitivity = value) }
    suspend fun setVirtualMouseSize(gameId: String, value: Float?) = update(gameId) { it.copy(virtualMouseSize = value) }
    suspend fun setWebViewUserAgent(gameId: String, value: String?) = update(gameId) { it.copy(webViewUserAgent = value) }
    suspend fun setPerformanceProfile(gameId: String, value: String?) = update(gameId) { it.copy(performanceProfile = value) }
    suspend fun setBlockAds(gameId: String, value: Boolean?) = update(gameId) { it.copy(blockAds = value) }
    suspend fun setBlockUrlRedirections(gameId: String, value: Boolean?) = update(gameId) { it.copy(blockUrlRedirections = value) }
    suspend fun setAllowNetworkConnections(gameId: String, value: Boolean?) =
        update(gameId) { it.copy(allowNetworkConnections = value) }
    suspend fun setInjectFlashRuntime(gameId: String, value: Boolean?) = update(gameId) { it.copy(injectFlashRuntime = value) }
    suspend fun setInjectShockwaveRuntime(gameId: String, value: Boolean?) = update(gameId) { it.copy(injectShockwaveRuntime = value) }
    suspend fun setInjectUnityRuntime(gameId: String, value: Boolean?) = update(gameId) { it.copy(injectUnityRuntime = value) }
    suspend fun setInjectedFlashPlayer(gameId: String, value: String?) = update(gameId) { it.copy(injectedFlashPlayer = value) }
    suspend fun setInjectedShockwaveRuntime(gameId: String, value: String?) =
        update(gameId) { it.copy(injectedShockwaveRuntime = value) }
    suspend fun setAllowedOrientations(gameId: String, value: String?) = update(gameId) { it.copy(allowedOrientations = value) }
    suspend fun setGameAlignment(gameId: String, value: String?) = update(gameId) { it.copy(gameAlignment = value) }
    suspend fun setAvoidDisplayCutout(gameId: String, value: Boolean?) = update(gameId) { it.copy(avoidDisplayCutout = value) }
    suspend fun setGameBackground(gameId: String, value: String?) = update(gameId) { it.copy(gameBackground = value) }
    suspend fun setOnScreenLayoutOpacity(gameId: String, value: Float?) = update(gameId) { it.copy(onScreenLayoutOpacity = value) }
    suspend fun setFlashRuntime(gameId: String, value: String?) = update(gameId) { it.copy(flashRuntime = value) }
    suspend fun setWebPlayer(gameId: String, value: String?) = update(gameId) { it.copy(webPlayer = value) }
    suspend fun setShockwaveRuntime(gameId: String, value: String?) = update(gameId) { it.copy(shockwaveRuntime = value) }
    suspend fun setFramerate(gameId: String, value: String?) = update(gameId) { it.copy(framerate = value) }
    suspend fun setQuickPanelPausesContent(gameId: String, value: Boolean?) =
        update(gameId) { it.copy(quickPanelPausesContent = value) }
    suspend fun setDualScreenIntegration(gameId: String, value: Boolean?) = update(gameId) { it.copy(dualScreenIntegration = value) }
    suspend fun setConfirmExit(gameId: String, value: Boolean?) = update(gameId) { it.copy(confirmExit = value) }
    suspend fun setOnlyShowGameContent(gameId: String, value: Boolean?) = update(gameId) { it.copy(onlyShowGameContent = value) }
    suspend fun setShowOnRecentlyPlayed(gameId: String, value: Boolean) = update(gameId) { it.copy(showOnRecentlyPlayed = value) }
    suspend fun setTrackPlayingTime(gameId: String, value: Boolean?) = update(gameId) { it.copy(trackPlayingTime = value) }
    suspend fun setEnableRichPresence(gameId: String, value: Boolean?) = update(gameId) { it.copy(enableRichPresence = value) }
    suspend fun setAllowRemotePlayJoin(gameId: String, value: Boolean?) = update(gameId) { it.copy(allowRemotePlayJoin = value) }

    /** Sets one runtime option for the game; a null or blank [variantId] removes it. */
    suspend fun setRuntimeVariant(gameId: String, runtimeId: String, variantId: String?) = update(gameId) {
        val current = decodeRuntimeVariants(it.runtimeVariants)
        val updated = if (variantId.isNullOrBlank()) current - runtimeId else current + (runtimeId to variantId)
        it.copy(runtimeVariants = encodeRuntimeVariants(updated).ifEmpty { null })
    }
}
