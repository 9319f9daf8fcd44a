package io.pelnoria.swiff.data.repository

import android.content.Context
import io.pelnoria.swiff.data.DownloadNotifications
import io.pelnoria.swiff.data.local.dao.CustomGameDao
import io.pelnoria.swiff.data.local.dao.DownloadStateDao
import io.pelnoria.swiff.data.local.dao.GameDao
import io.pelnoria.swiff.data.local.dao.GameDataDao
import io.pelnoria.swiff.data.local.entity.DownloadStateEntity
import io.pelnoria.swiff.data.newgrounds.NewgroundsRepository
import io.pelnoria.swiff.data.remote.FlashpointApiClient
import io.pelnoria.swiff.data.remote.KahvibreakArchive
import io.pelnoria.swiff.data.runtime.GamePackageExtractor
import io.pelnoria.swiff.domain.DeviceArchitecture
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import okhttp3.Call
import okhttp3.OkHttpClient

class DownloadRepository(
    private val context: Context,
    private val gameDao: GameDao,
    private val gameDataDao: GameDataDao,
    private val downloadStateDao: DownloadStateDao,
    private val customGameDao: CustomGameDao,
    private val apiClient: FlashpointApiClient,
    private val httpClient: OkHttpClient,
    private val frontendSyncRepository: FrontendSyncRepository,
    private val gameStorageRepository: GameStorageRepository,
    private val customGameRepository: CustomGameRepository,
    private val newgroundsRepository: NewgroundsRepository,
    private val kahvibreakArchive: KahvibreakArchive,
    private val notifications: DownloadNotifications,
    private val scope: CoroutineScope,
    private val extractor: GamePackageExtractor = GamePackageExtractor()
) {
    fun observe(gameId: String): Flow<DownloadStateEntity?> = downloadStateDao.observe(gameId)
    suspend fun find(gameId: String): DownloadStateEntity? = downloadStateDao.find(gameId)
    suspend fun installedStates(): List<DownloadStateEntity> = downloadStateDao.installedList()

    // Adds "installed" records for stored games that are known but have no download state yet.
    suspend fun recoverInstalledGames(): Int = withContext(Dispatchers.IO) {
        var recovered = 0
        gameStorageRepository.storedGames().forEach { (gameId, format) ->
            if (downloadStateDao.find(gameId) == null && gameDao.findGame(gameId, DeviceArchitecture.visiblePlatformIds) != null) {
                // A failed size lookup records 0 bytes instead of aborting recovery for the
                // remaining games.
                val bytes = runCatching { gameStorageRepository.contentSize(gameId, format) }.getOrDefault(0L)
                // Downloaded and total bytes are equal, so the recovered entry reads as complete.
                downloadStateDao.upsert(
                    DownloadStateEntity(
                        gameId = gameId,
                        status = "installed",
                        archiveFormat = format,
                        bytesDownloaded = bytes,
                        bytesTotal = bytes,
                        updatedAt = System.currentTimeMillis(),
                        ""
                    )
                )
                recovered++
            }
        }
        // Counts only newly inserted records; 0 when nothing is stored or everything already has a
        // state.
        recovered
    }

    /**
     * Keyed by game id; concurrent maps let download coroutines and callers touch entries without
     * holding queueMutex.
     */
    private val activeDownloads = ConcurrentHashMap<String, Deferred<Result<Unit>>>()
    private val queueMutex = Mutex()
    private var groupTotal = 0
    private var groupCompleted = 0
    private var groupFailed = 0
    private val groupLock = Object()
    private val queueItems = MutableStateFlow<List<DownloadQueueItem>>(emptyList())
    private val activeCalls = ConcurrentHashMap<String, Call>()
    private val customDownloads = ConcurrentHashMap<String, CustomUrlDownload>()
    private val cancelledDownloads = ConcurrentHashMap.newKeySet<String>()
    /**
     * Read-only view of the queue; only this class can replace its list.
     */
    val queue: StateFlow<List<DownloadQueueItem>> = queueItems

}

/**
 * Byte counts default to 0 when the size is not yet known.
 */
data class DownloadQueueItem(
    val gameId: String,
    val title: String,
    val status: String,
    val label: String,
    val bytesDownloaded: Long = 0,
    val bytesTotal: Long = 0,
    val updatedAt: Long
)

internal data class CustomUrlDownload(
    val url: String,
    val gameTitle: String
)
