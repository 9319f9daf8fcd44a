/*
 * Builds the app's data layer from one application context and wires its parts together. It
 * creates one database, one OkHttpClient and one IO coroutine scope, then hands them to the
 * repositories that need them. Kotlin runs property initializers in declaration order, so each
 * repository is built after every repository passed into it. The lazy ones are built on first
 * access. The init block comes after every eager property, so it sees them all set before it links
 * rich presence to remote play and launches startup maintenance.
 */
package io.pelnoria.swiff.data

import android.content.Context
import io.pelnoria.swiff.data.discord.DiscordAccountRepository
import io.pelnoria.swiff.data.discord.RichPresenceController
import io.pelnoria.swiff.data.local.SwiffDatabase
import io.pelnoria.swiff.data.newgrounds.NewgroundsRepository
import io.pelnoria.swiff.data.remote.FallbackDns
import io.pelnoria.swiff.data.remote.FlashpointApiClient
import io.pelnoria.swiff.data.remote.KahvibreakArchive
import io.pelnoria.swiff.data.remoteplay.GameIdentity
import io.pelnoria.swiff.data.remoteplay.RemotePlaySession
import io.pelnoria.swiff.data.repository.CustomGameRepository
import io.pelnoria.swiff.data.repository.DownloadRepository
import io.pelnoria.swiff.data.repository.FrontendSyncRepository
import io.pelnoria.swiff.data.repository.GameIdentityMergeRepository
import io.pelnoria.swiff.data.repository.GameRepository
import io.pelnoria.swiff.data.repository.GameSettingsRepository
import io.pelnoria.swiff.data.repository.GameStorageRepository
import io.pelnoria.swiff.data.repository.GamepadLayoutRepository
import io.pelnoria.swiff.data.repository.J2meCatalogRepository
import io.pelnoria.swiff.data.repository.LayoutTransferRepository
import io.pelnoria.swiff.data.repository.LibraryManifestRepository
import io.pelnoria.swiff.data.repository.LikeRepository
import io.pelnoria.swiff.data.repository.LinuxRuntimeRepository
import io.pelnoria.swiff.data.repository.OnScreenLayoutRepository
import io.pelnoria.swiff.data.repository.PlayHistoryRepository
import io.pelnoria.swiff.data.repository.PlaylistRepository
import io.pelnoria.swiff.data.repository.SettingsRepository
import io.pelnoria.swiff.data.repository.SharedGamesFolder
import io.pelnoria.swiff.data.repository.UpdateRepository
import io.pelnoria.swiff.data.runtime.AdrenotoolsDrivers
import io.pelnoria.swiff.data.runtime.RuntimeRepository
import io.pelnoria.swiff.data.runtime.SavedataRepository
import java.net.Proxy
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

class AppContainer(context: Context) {
    /**
     * Only the application context is kept, so the container does not hold on to the lifecycle of
     * whatever context created it.
     */
    val appContext: Context = context.applicationContext
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling its siblings or the scope.
     * Download, remote-play, rich-presence and startup work all share this scope.
     */
    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The single database instance; every DAO below is taken from it, so all repositories read and
     * write the same store.
     */
    private val database = SwiffDatabase.create(appContext)
    /**
     * A single client is shared by every network-backed component. NO_PROXY skips any system
     * proxy. The five-minute read timeout applies to each wait between reads, so long transfers
     * that keep receiving data are not cut off by it.
     */
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .proxy(Proxy.NO_PROXY)
        .dns(FallbackDns())
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.MINUTES)
        .build()
    /**
     * Private, so API access goes only through the repositories that receive it.
     */
    private val apiClient = FlashpointApiClient(httpClient)
    val kahvibreakArchive = KahvibreakArchive(
        httpClient = httpClient,
        cacheDir = appContext.filesDir.resolve("j2me"),
    )
    val newgroundsRepository = NewgroundsRepository(
        context = appContext,
        httpClient = httpClient,
        metadataDao = database.newgroundsGameMetadataDao(),
        medalDao = database.newgroundsMedalDao(),
    )
    val settingsRepository = SettingsRepository(appContext)
    /**
     * Built on first access; nothing in this container touches it.
     */
    val updateRepository: UpdateRepository by lazy { UpdateRepository(appContext, httpClient) }
    /**
     * Built lazily, but the startup coroutine calls it, so it exists shortly after launch at the
     * latest.
     */
    val linuxRuntimeRepository: LinuxRuntimeRepository by lazy {
        LinuxRuntimeRepository(appContext, httpClient)
    }
    val gameSettingsRepository = GameSettingsRepository(database.gameSettingsDao())
    val onScreenLayoutRepository = OnScreenLayoutRepository(database.onScreenLayoutDao())
    val gamepadLayoutRepository = GamepadLayoutRepository(database.gamepadLayoutDao())
    /**
     * Lazy, and must stay after the two layout repositories it receives, or it would read them
     * before they are set.
     */
    val layoutTransferRepository by lazy {
        LayoutTransferRepository(appContext, onScreenLayoutRepository, gamepadLayoutRepository)
    }

    val playHistoryRepository = PlayHistoryRepository(database.playHistoryDao())
    val likeRepository = LikeRepository(database.likedGameDao())
    val frontendSyncRepository = FrontendSyncRepository(appContext, database, settingsRepository)
    val downloadNotifications = DownloadNotifications(appContext)
    private val sharedGamesFolder = SharedGamesFolder(appContext, settingsRepository)
    /**
     * Must be declared before gameStorageRepository, which takes it as libraryManifest.
     */
    val libraryManifestRepository = LibraryManifestRepository(
        context = appContext,
        settingsRepository = settingsRepository,
        gameDao = database.gameDao(),
        downloadStateDao = database.downloadStateDao(),
        customGameDao = database.customGameDao(),
        customMetadataDao = database.customMetadataDao(),
    )
    val gameStorageRepository = GameStorageRepository(
        context = appContext,
        settingsRepository = settingsRepository,
        downloadStateDao = database.downloadStateDao(),
        customGameDao = database.customGameDao(),
        libraryManifest = libraryManifestRepository,
    )
    val savedataRepository = SavedataRepository(appContext, settingsRepository)
    /**
     * Lazy, yet forced during startup by the syncUserPlaylists call in init.
     */
    val playlistRepository by lazy { PlaylistRepository(appContext, database, apiClient) }
    /**
     * Kept private; it is reachable only through gameRepository, which receives it.
     */
    private val gameIdentityMergeRepository = GameIdentityMergeRepository(
        database = database,
        gameStorageRepository = gameStorageRepository,
        savedataRepository = savedataRepository,
        newgroundsRepository = newgroundsRepository,
        frontendSyncRepository = frontendSyncRepository,
    )
    val gameRepository = GameRepository(
        context = appContext,
        database = database,
        apiClient = apiClient,
        settingsRepository = settingsRepository,
        newgroundsRepository = newgroundsRepository,
        identityMergeRepository = gameIdentityMergeRepository,
    )
    /**
     * Lazy and not touched here, so the catalog is built only when some caller first reads it.
     */
    val j2meCatalogRepository by lazy { J2meCatalogRepository(database, kahvibreakArchive, settingsRepository) }
    val customGameRepository = CustomGameRepository(
        context = appContext,
        customGameDao = database.customGameDao(),
        customMetadataDao = database.customMetadataDao(),
        frontendSyncRepository = frontendSyncRepository,
        sharedGamesFolder = sharedGamesFolder,
        gameStorageRepository = gameStorageRepository,
        newgroundsRepository = newgroundsRepository,
        onScreenLayoutRepository = onScreenLayoutRepository,
        gamepadLayoutRepository = gamepadLayoutRepository,
        gameSettingsRepository = gameSettingsRepository,
        httpClient = httpClient,
    )
    /**
     * Declared last among the repositories because it depends on customGameRepository,
     * gameStorageRepository and most of the shared objects above.
     */
    val downloadRepository = DownloadRepository(
        context = appContext,
        gameDao = database.gameDao(),
        gameDataDao = database.gameDataDao(),
        downloadStateDao = database.downloadStateDao(),
        customGameDao = database.customGameDao(),
        apiClient = apiClient,
        httpClient = httpClient,
        frontendSyncRepository = frontendSyncRepository,
        gameStorageRepository = gameStorageRepository,
        customGameRepository = customGameRepository,
        newgroundsRepository = newgroundsRepository,
        kahvibreakArchive = kahvibreakArchive,
        notifications = downloadNotifications,
        scope = applicationScope,
    )

    val gameIdentity = GameIdentity(database.gameDao(), database.customGameDao())

    /**
     * Rich presence follows this session in init, so it must be set before init runs.
     */
    val remotePlaySession = RemotePlaySession(appContext, httpClient, settingsRepository, applicationScope)

    val discordAccount = DiscordAccountRepository(appContext)
    val richPresence = RichPresenceController(settingsRepository, gameSettingsRepository, newgroundsRepository, applicationScope)

    /**
     * Declared after gameStorageRepository and newgroundsRepository, both passed in by name.
     */
    val runtimeRepository: RuntimeRepository = RuntimeRepository(appContext, apiClient = apiClient, httpClient = httpClient, newgroundsRepository = newgroundsRepository, gameStorageRepository = gameStorageRepository)

    /**
     * Stores the app the user picked for [gameId]; with [alwaysUse] the choice is no longer asked
     * for on startup.
     */
    suspend fun saveApplicationChoice(gameId: String, applicationId: String, alwaysUse: Boolean) {
        // The chosen app is stored every time; the startup prompt flag is only ever switched off
        // here, never back on.
        gameSettingsRepository.setSelectedAdditionalAppId(gameId, applicationId)
        if (alwaysUse) gameSettingsRepository.setAskApplicationOnStartup(gameId, false)
    }

    /**
     * Runs after all eager properties above, so moving it higher would read fields that are not
     * yet set.
     */
    init {
        // Runs synchronously on whichever thread constructs the container.
        AdrenotoolsDrivers.refresh(appContext)
        // Guest limit from settings, clamped to 1..4; 4 when unset or not a number.
        richPresence.follow(remotePlaySession) {
            // The block reads the current settings through first() each time it runs. Example: "0"
            // becomes 1, "9" becomes 4, and an empty string becomes 4.
            settingsRepository.settings.first().remotePlayGuestLimit.toIntOrNull()?.coerceIn(1, 4) ?: 4
        }
        // Runs synchronously, before the background maintenance is launched.
        downloadNotifications.clearOngoing()
        // One-time startup maintenance, run in order in the background.
        applicationScope.launch {
            // These steps share one coroutine, so an exception in any step skips the steps after
            // it.
            settingsRepository.seedNewInstallDefaults()
            gameRepository.enforceCatalogPolicy()
            customGameRepository.ensureMetadataForAll()
            playlistRepository.syncUserPlaylists()
            // Runs after the catalog, metadata and playlist steps, so the earlier steps finish
            // before incomplete downloads are cleaned up.
            downloadRepository.cleanupIncompleteDownloads()
            linuxRuntimeRepository.pruneLegacyProjector()
        }
    }
}
