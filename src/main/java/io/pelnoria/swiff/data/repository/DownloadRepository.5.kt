package io.pelnoria.swiff.data.repository

import android.content.Context
import coil.ImageLoader
import dagger.hilt.android.qualifiers.ApplicationContext
import io.pelnoria.swiff.data.BackgroundTransferScheduler
import io.pelnoria.swiff.data.local.dao.DownloadStateDao
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.remote.SwiffApiService
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.Call
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

enum class DownloadItemKind {
    GAME,
    ARTWORK,
    ARCHIVE,
    CUSTOM_GAME
}

data class DownloadQueueItem(
    val game: GameEntity,
    val isActive: Boolean = false,
    val kind: DownloadItemKind,
    val downloadedBytes: Long = 0L,
    val totalBytes: Long = 0L,
    val isFailed: Boolean = false,
    val errorMessage: String? = null,
    val sourceUrl: String? = null
)

data class DownloadProgress(
    val downloadedBytes: Long,
    val totalBytes: Long,
    val progress: Float,
    val isActive: Boolean,
    val isFailed: Boolean = false,
    val errorMessage: String? = null,
    val kind: DownloadItemKind = DownloadItemKind.GAME,
    val totalGames: Int = 0,
    val completedGames: Int = 0,
    val failedGames: Int = 0
)

data class CustomUrlQueueResult(
    val queuedCount: Int,
    val downloadable: Boolean,
    val statusMessage: String?
)

private data class PathPlan(
    val downloadUrl: String,
    val resolvedUrl: String,
    val plannedFileName: String,
    val baseDirectory: String
)

@Singleton
class DownloadRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: SwiffApiService,
    private val downloadStateDao: DownloadStateDao,
    private val gameStorageRepository: GameStorageRepository,
    private val frontendSyncRepository: FrontendSyncRepository,
    private val imageLoader: ImageLoader,
    private val customUrlMetadataResolver: CustomUrlMetadataResolver,
    private val settingsRepository: SettingsRepository,
) {
    /**
     * SupervisorJob keeps one failed download from cancelling the others in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val activeDownloads = ConcurrentHashMap<String, Deferred<Result<Unit>>>()
    private val activeCalls = ConcurrentHashMap<String, Call>()
    private val cancelledDownloads = ConcurrentHashMap.newKeySet<String>()
    /**
     * Guards the group counters and queue updates that must change together.
     */
    private val groupLock = Any()
    private var groupTotal = 0
    private var groupCompleted = 0
    private var groupFailed = 0
    private val queueItems = MutableStateFlow<List<DownloadQueueItem>>(emptyList())
    private val downloadClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .dispatcher(Dispatcher().apply {
            maxRequests = 48
            maxRequestsPerHost = 24
        })
        .connectionPool(
            ConnectionPool(
                24,
                5,
                TimeUnit.MINUTES
            )
        )
        .build()

    suspend fun cancelDownload(gameId: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // The marker goes in before the job is cancelled, so a running download can tell a
            // user cancellation from other failures.
            cancelledDownloads.add(gameId)
            BackgroundTransferScheduler.cancel(context, gameId)
            // The item is read before it is filtered out of the queue, because its kind decides
            // below whether files are deleted.
            val queuedItem = queueItems.value.firstOrNull { it.game.id == gameId }
            synchronized(groupLock) {
                queueItems.value = queueItems.value.filterNot { it.game.id == gameId }
                // Removing one item lowers the total but never below finished items; with total 3,
                // completed 2 and failed 1 the total stays 3, so counts like "3 of 3" never read
                // "3 of 2".
                groupTotal = (groupTotal - 1).coerceAtLeast(groupCompleted + groupFailed)
            }
            // With no read timeout on this client, cancelling the call is what stops a download
            // blocked on a stalled read.
            activeCalls[gameId]?.cancel()
            val active = activeDownloads[gameId]
            if (active != null) {
                active.cancel()
            } else {
                // No running download will consume the cancellation marker.
                cancelledDownloads.remove(gameId)
            }
            // Only game kinds remove local files and records. Artwork and archive tasks leave data
            // alone, and an id not in the queue deletes nothing.
            if (queuedItem?.kind == DownloadItemKind.GAME || queuedItem?.kind == DownloadItemKind.CUSTOM_GAME) {
                context.filesDir.resolve("games").resolve(gameId).deleteRecursively()
                context.filesDir.resolve("downloads").resolve(gameId).deleteRecursively()
                gameStorageRepository.deleteGameFolder(gameId)
                downloadStateDao.delete(gameId)
                frontendSyncRepository.deleteGame(gameId)
            }
        }
    }

    suspend fun downloadGame(game: GameEntity): Result<Unit> = enqueueDownload(game).await()

    /**
     * Returns once all games are enqueued; the count is of games queued, not finished.
     */
    suspend fun downloadGames(games: List<GameEntity>): Result<Int> = withContext(Dispatchers.IO) {
        runCatching {
            games.forEach { enqueueDownload(it) }
            games.size
        }
    }

    fun enqueueTask(
        id: String,
        title: String,
        platform: String,
        downloadUrl: String,
        kind: DownloadItemKind,
        trackInQueue: Boolean = true,
        task: suspend (DownloadProgress) -> Result<Unit>
    ): Deferred<Result<Unit>> {
        // Placeholder entity so the task can be shown and tracked in the download queue.
        val game = GameEntity(
            id, title, emptyList(), "", platform, "", "", "", downloadUrl, "",
            "", emptyList(), "", "", "", "", "", "", "", null
        )
        val item = DownloadQueueItem(game = game, kind = kind)
        return enqueue(item = item, trackInQueue = trackInQueue) {
            // The task starts from an empty active progress snapshot of its own kind.
            task(DownloadProgress(downloadedBytes = 0L, totalBytes = 0L, progress = 0f, isActive = true, kind = kind))
        }
    }

    suspend fun queueCustomUrl(url: String): Result<CustomUrlQueueResult> = withContext(Dispatchers.IO) {
        runCatching {
            val game = customUrlMetadataResolver.resolve(url)
            // The resolver must succeed before anything is queued; its failure becomes this call's
            // failure.
            enqueueDownload(game)
            CustomUrlQueueResult(queuedCount = 1, downloadable = true, statusMessage = null)
        }
    }

}
