/*
 * Queues, runs and installs game downloads, and keeps their progress visible in the queue, the
 * database and notifications. The enqueue method registers a lazily started coroutine in
 * activeDownloads, appends a queue item and runs each task under queueMutex, so queued downloads
 * proceed one at a time. Progress and stage updates rewrite the queue StateFlow under groupLock,
 * upsert DownloadStateEntity rows, and switch to group notifications while more than one download
 * is in the current group. finishDownload clears the per-id maps, tallies the group counters and,
 * once nothing is active, posts the result notification. Every HTTP request goes through
 * executeWithRetry, which records its Call in activeCalls so cancelDownload and stopScheduled can
 * abort blocking transfers.
 */
package io.pelnoria.swiff.data.repository

import android.content.Context
import android.net.Uri
import android.util.Log
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.BackgroundTransferScheduler
import io.pelnoria.swiff.data.DownloadNotifications
import io.pelnoria.swiff.data.local.dao.CustomGameDao
import io.pelnoria.swiff.data.local.dao.DownloadStateDao
import io.pelnoria.swiff.data.local.dao.GameDao
import io.pelnoria.swiff.data.local.dao.GameDataDao
import io.pelnoria.swiff.data.local.entity.AdditionalAppEntity
import io.pelnoria.swiff.data.local.entity.DownloadStateEntity
import io.pelnoria.swiff.data.local.entity.GameDataEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.newgrounds.NewgroundsRepository
import io.pelnoria.swiff.data.remote.FlashpointApiClient
import io.pelnoria.swiff.data.remote.FlashpointContentUrls
import io.pelnoria.swiff.data.remote.KahvibreakArchive
import io.pelnoria.swiff.data.runtime.GamePackageExtractor
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.DeviceArchitecture
import io.pelnoria.swiff.domain.baseGameDataId
import io.pelnoria.swiff.domain.dataPackFileName
import io.pelnoria.swiff.domain.dataPackLabel
import java.io.EOFException
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile
import javax.net.ssl.SSLHandshakeException
import kotlin.io.buffered
import kotlin.io.copyTo
import kotlin.io.resolve
import kotlin.io.use
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import okhttp3.Call
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.buffer
import okio.sink

/**
 * Queued work is launched in the injected scope, so a download outlives the coroutine that
 * enqueued it and is bound only by that scope's lifetime.
 */
class DownloadRepository(
    internal val context: Context,
    internal val gameDao: GameDao,
    private val gameDataDao: GameDataDao,
    internal val downloadStateDao: DownloadStateDao,
    private val customGameDao: CustomGameDao,
    private val apiClient: FlashpointApiClient,
    internal val httpClient: OkHttpClient,
    internal val frontendSyncRepository: FrontendSyncRepository,
    internal val gameStorageRepository: GameStorageRepository,
    internal val customGameRepository: CustomGameRepository,
    internal val newgroundsRepository: NewgroundsRepository,
    private val kahvibreakArchive: KahvibreakArchive,
    private val notifications: DownloadNotifications,
    private val scope: CoroutineScope,
    internal val extractor: GamePackageExtractor = GamePackageExtractor()
) {
    fun observe(gameId: String): Flow<DownloadStateEntity?> = downloadStateDao.observe(gameId)
    suspend fun find(gameId: String): DownloadStateEntity? = downloadStateDao.find(gameId)
    suspend fun installedStates(): List<DownloadStateEntity> = downloadStateDao.installedList()

    // Adds "installed" records for stored games that are known but have no download state yet.
    suspend fun recoverInstalledGames(): Int = withContext(Dispatchers.IO) {
        // Counts only the rows actually inserted, which becomes the return value.
        var recovered = 0
        // Each stored entry pairs a game id with a format string, and that format string is what
        // gets saved as localPath below.
        gameStorageRepository.storedGames().forEach { (gameId, format) ->
            if (downloadStateDao.find(gameId) == null && gameDao.findGame(gameId, DeviceArchitecture.visiblePlatformIds) != null) {
                // A size lookup that throws is recorded as 0 bytes, so one unreadable folder does
                // not stop recovery of the others.
                val bytes = runCatching { gameStorageRepository.contentSize(gameId, format) }.getOrDefault(0L)
                // The trailing unnamed empty string takes the error slot, matching the named error
                // = "" used by the other upserts.
                downloadStateDao.upsert(
                    DownloadStateEntity(
                        gameId = gameId,
                        status = "installed",
                        localPath = format,
                        bytes = bytes,
                        totalBytes = bytes,
                        updatedAt = System.currentTimeMillis(),
                        ""
                    )
                )
                recovered++
            }
        }
        recovered
    }

    /**
     * One Deferred per queue id; an entry exists from enqueue until finishDownload removes it, and
     * enqueue returns the existing Deferred instead of starting a second run for the same id.
     */
    private val activeDownloads = ConcurrentHashMap<String, Deferred<Result<Unit>>>()
    // Queued downloads run one at a time.
    private val queueMutex = Mutex()
    /**
     * Group counters cover the current batch. enqueue resets them when nothing is active, and a
     * groupTotal above 1 switches progress and result notifications to their group forms.
     */
    private var groupTotal: Int = 0
    private var groupCompleted = 0
    private var groupFailed = 0
    /**
     * Guards the group counters and every rewrite of queueItems, so the read-modify-write of the
     * list from different threads does not lose updates.
     */
    private val groupLock = Any()
    private val queueItems = MutableStateFlow<List<DownloadQueueItem>>(emptyList())
    /**
     * Holds the most recent Call per key, replaced on each executeWithRetry attempt, so a cancel
     * always reaches the request that is currently blocking.
     */
    private val activeCalls = ConcurrentHashMap<String, Call>()
    /**
     * Filled through onQueued in enqueueCustomDownload while groupLock is held, and cleared in
     * finishDownload.
     */
    private val customDownloads = ConcurrentHashMap<String, CustomUrlDownload>()
    /**
     * Marker set by cancelDownload. The download paths check it so that no error row is written,
     * and finishDownload consumes it so that a cancelled download counts as neither completed nor
     * failed.
     */
    internal val cancelledDownloads: ConcurrentHashMap.KeySetView<String, Boolean> = ConcurrentHashMap.newKeySet()
    val queue: StateFlow<List<DownloadQueueItem>> = queueItems
    /**
     * A read timeout of 0 disables OkHttp's read timeout, so slow but steady large bodies are not
     * cut off; the dispatcher and pool allow up to 24 parallel connections per host.
     */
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

    /**
     * Returns null when no row exists. Only installed rows go through ensureInstalledGameReady,
     * and rows in any other status are returned unchanged.
     */
    suspend fun prepareInstalledGame(gameId: String): DownloadStateEntity? {
        val state = downloadStateDao.find(gameId) ?: return null
        return if (state.status == "installed") {
            gameStorageRepository.ensureInstalledGameReady(state)
        } else {
            state
        }
    }

    suspend fun prepareGameData(
        game: GameEntity,
        gameData: GameDataEntity,
        downloadState: DownloadStateEntity
    ): DownloadStateEntity = withContext(Dispatchers.IO) {
        // Delegates to prepareGameDataBlock on the IO dispatcher.
        prepareGameDataBlock(
            installed = downloadState,
            game = game,
            data = gameData,
        )
    }

    /**
     * Returns true when there is nothing to fix or the installed Data Pack was identified. Returns
     * false after deleting the game's files and state, which tells the caller to download it
     * again.
     */
    suspend fun reconcileInstalledGame(
        game: GameEntity,
        gameData: List<GameDataEntity>
    ): Boolean = withContext(Dispatchers.IO) {
        val state = downloadStateDao.find(game.id)
        // Games that are not installed, including those with no row, count as consistent.
        if (state?.status != "installed") return@withContext true

        // Pruning runs before the early returns, so packs that are no longer listed are removed
        // even when the marker already matches.
        gameStorageRepository.pruneDataPacks(
            game.id,
            gameData.mapTo(mutableSetOf()) { it.id }
        )
        val marker = gameStorageRepository.gameDataMarker(game.id)
        if (gameData.isEmpty()) return@withContext true
        // A marker naming one of the current packs means the install is already identified.
        if (marker != null && gameData.any { it.id == marker }) return@withContext true

        // Without a usable marker, the served file name is compared with dataPackFileName built
        // from each pack's dateAdded to find which pack was installed.
        val installedFile = apiClient.servedGameFileName(game.id)
        val matchingPack = installedFile?.let { file ->
            gameData.firstOrNull { dataPackFileName(game.id, it.dateAdded) == file }
        }
        // Unidentifiable content is wiped along with its state row, so the next download starts
        // from nothing.
        if (matchingPack == null) {
            Log.w("SwiffDownload", "Installed content of ${game.id} could not be identified, downloading it again")
            deleteGameFiles(game.id)
            return@withContext false
        }

        // Persisting the marker lets the next call return at the marker check without asking the
        // API.
        gameStorageRepository.writeGameDataMarker(game.id, matchingPack.id)
        Log.d("SwiffDownload", "Installed content of ${game.id} is Data Pack ${matchingPack.id}")
        true
    }

    // Tries each source for the Data Pack in turn and returns on the first verified download.
    internal fun fetchDataPack(
        gameId: String,
        entity: GameDataEntity,
        tempPack: File
    ) {
        // Collects one "url message" entry per failed source, so the final error lists every
        // attempt.
        val attemptErrors = mutableListOf<String>()

        for (request in apiClient.dataPackRequests(gameId, entity.id, entity.dateAdded)) {
            // Clears the previous source's leftovers and recreates the parent folder before each
            // attempt.
            tempPack.delete()
            tempPack.parentFile?.mkdirs()

            // Any failure inside, whether a network error, a non-2xx status or a hash mismatch,
            // moves on to the next request in the list.
            runCatching {
                executeWithRetry(gameId, request).use { response ->
                    if (!response.isSuccessful) {
                        throw IllegalStateException("returned HTTP ${response.code}")
                    }

                    tempPack.sink().buffer().use { sink ->
                        sink.writeAll(requireNotNull(response.body).source())
                    }
                }

                // A blank sha256 skips verification, so the first successful response is accepted
                // as is.
                if (entity.sha256.isNotBlank() &&
                    !sha256Hex(tempPack).equals(entity.sha256, ignoreCase = true)
                ) {
                    throw IllegalStateException("failed SHA-256 verification")
                }
            }.onSuccess {
                // This return is non-local and leaves fetchDataPack with tempPack holding the
                // verified pack.
                return
            }.onFailure { error ->
                if (error is CancellationException) throw error
                Log.w(
                    "SwiffDownload",
                    "Data Pack ${entity.id} from ${request.url}: ${error.message}"
                )
                attemptErrors += "${request.url} ${error.message}"
            }
        }

        // Once every source has failed, the temp file is removed and the combined message is
        // thrown, e.g. "Data Pack 7 could not be downloaded: A returned HTTP 404; B failed SHA-256
        // verification". An empty request list yields the message with nothing after the colon.
        tempPack.delete()
        throw IllegalStateException(
            "Data Pack ${entity.id} could not be downloaded: " +
                attemptErrors.joinToString("; ")
        )
    }

    suspend fun installedGameDataIds(
        game: GameEntity,
        gameData: List<GameDataEntity>
    ): Set<Int> = withContext(Dispatchers.IO) {
        // No row, or a status other than installed, means no installed packs.
        val state = downloadStateDao.find(game.id) ?: return@withContext emptySet()
        if (state.status != "installed") return@withContext emptySet()

        val marker = gameStorageRepository.gameDataMarker(game.id)
        // The base pack comes from baseGameDataId using the marker, the game's activeDataId and
        // the listed packs. It may be null, and then only the removable ids are returned.
        val baseId = baseGameDataId(marker, game.activeDataId, gameData)
        buildSet {
            baseId?.let { add(it) }
            addAll(removableGameDataIds(game.id))
        }
    }

  // Ids of data packs found in the game's local ".data-packs" folder plus those known to storage.
  suspend fun removableGameDataIds(gameId: String): Set<Int> = withContext(Dispatchers.IO) {
    // A missing row gives an empty path, which is not a directory, so only the ids known to
    // storage are returned.
    val localPath = downloadStateDao.find(gameId)?.localPath.orEmpty()
    val gameRoot = File(localPath)
      .takeIf { it.isDirectory }
    // Only subfolders whose names parse as integers count as pack ids. Files and other folder
    // names are ignored.
    val locallyTrackedIds = gameRoot
      ?.resolve(".data-packs")
      ?.listFiles()
      .orEmpty()
      .filter { it.isDirectory }
      .mapNotNull { it.name.toIntOrNull() }
      .toSet()

    // Set union, so an id found both locally and in storage appears once.
    locallyTrackedIds + gameStorageRepository.dataPackIds(gameId)
  }

  fun downloadGameData(
    game: GameEntity,
    data: GameDataEntity,
    onInstalled: suspend () -> Unit,
  ): Deferred<Result<Unit>> {
    // The queue id comes from gameDataDownloadId, so enqueue's duplicate check applies to that id
    // rather than to the game id.
    val id = gameDataDownloadId(game.id, data.id)
    val title = game.title
    val dataPackTitle = dataPackLabel(data)
    return enqueueTask(
      id,
      title,
      dataPackTitle,
      game.platform,
      DownloadItemKind.GAME_DATA,
    ) { _ ->
      runCatching {
        // Failures, including a game that is not installed, come back as a failed Result of the
        // task rather than being thrown.
        val state = downloadStateDao.find(game.id)
          ?.takeIf { it.status == "installed" }
          ?: error("This game is not installed yet")
        prepareGameData(game, data, state)
        // Runs only after prepareGameData returned without throwing.
        onInstalled()
      }
    }
  }

  internal fun showDownloadMessage(
    game: GameEntity,
    message: String,
  ) {
    // Snapshot taken before the lock, used only to carry the last known byte counts into the
    // notification.
    val item = queueItems.value.firstOrNull { it.game.id == game.id }

    synchronized(groupLock) {
      // Marks this game's item active with the message and clears active on every other item, so
      // at most one item shows as active.
      queueItems.value = queueItems.value.map {
        if (it.game.id == game.id) it.copy(active = true, statusText = message)
        else it.copy(active = false)
      }
    }
    // Falls back to 0 of 0 bytes when the game has no queue item.
    notifyProgress(game, item?.bytes ?: 0L, item?.totalBytes ?: 0L, message)
  }

  internal fun showDownloadStage(
    game: GameEntity,
    stage: DownloadStage,
    persist: Boolean,
  ) {
    // Read before the update; a non-blank status message is shown in the notification in
    // preference to the stage label.
    val previousMessage = queueItems.value.firstOrNull { it.game.id == game.id }?.statusText.orEmpty()

    synchronized(groupLock) {
      queueItems.value = queueItems.value.map {
        // A new stage restarts its progress, so both byte counts go back to 0.
        if (it.game.id == game.id) it.copy(active = true, stage = stage, bytes = 0, totalBytes = 0)
        else it.copy(active = false)
      }
    }

    val message = context.getString(
      when (stage) {
        DownloadStage.QUEUED -> R.string.download_stage_queued
        DownloadStage.DOWNLOADING -> R.string.download_stage_downloading
        DownloadStage.FETCHING_FILES -> R.string.download_stage_fetching_files
        DownloadStage.EXTRACTING -> R.string.download_stage_extracting
        DownloadStage.COPYING -> R.string.download_stage_copying
        DownloadStage.FINALIZING -> R.string.download_stage_finalizing
      },
    )
    // The persisted row update is launched in scope and not awaited, so it can land after this
    // method returns. With no existing row it does nothing.
    if (persist) {
      scope.async {
        val existing = downloadStateDao.find(game.id) ?: return@async null
        downloadStateDao.upsert(
          existing.copy(
            status = stage.name.lowercase(),
            bytes = 0,
            totalBytes = 0,
            updatedAt = System.currentTimeMillis(),
          ),
        )
      }
    }

    // With more than one download in the group, the group stage notification replaces the per-game
    // one.
    val currentGroupTotal = synchronized(groupLock) { groupTotal }
    val notificationMessage = previousMessage.ifBlank { message }
    if (currentGroupTotal > 1) {
      notifications.showGameGroupStage(currentGroupTotal, game.title, notificationMessage)
    } else {
      notifications.showGameStage(game.id, game.title, notificationMessage)
    }
  }

  internal fun showDownloadProgress(
    game: GameEntity,
    bytes: Long,
    totalBytes: Long,
    stage: DownloadStage = DownloadStage.DOWNLOADING,
  ) {
    // The current status text is kept as the notification text while bytes advance.
    val statusMessage = queueItems.value.firstOrNull { it.game.id == game.id }?.statusText.orEmpty()

    synchronized(groupLock) {
    // Same single-active rewrite as the other show methods, here also recording the byte counts
    // and the stage.
    queueItems.value = queueItems.value.map {
      if (it.game.id == game.id) {
        it.copy(
          active = true,
          bytes = bytes,
          totalBytes = totalBytes,
          stage = stage,
        )
      } else {
        it.copy(active = false)
      }
    }
    }
    // A totalBytes of -1, which the custom paths pass, reaches notifications unchanged.
    notifyProgress(game, bytes, totalBytes, statusMessage)
  }

    suspend fun deleteGameData(game: GameEntity, dataId: Int): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // With no row the path is empty, so only the storage copy of the pack is deleted.
            val installLocation = downloadStateDao.find(game.id)?.localPath
            val installFolder = File(installLocation.orEmpty()).takeIf { it.isDirectory }
            // Data packs live under <install folder>/.data-packs/<dataId>
            installFolder?.resolve(".data-packs")?.resolve(dataId.toString())?.deleteRecursively()
            // Runs even when the local folder was missing, so the storage copy is removed either
            // way.
            gameStorageRepository.deleteDataPack(game.id, dataId)
            Log.d("SwiffDownload", "Deleted Data Pack $dataId of ${game.id}")
            Unit
        }
    }

    suspend fun cleanupIncompleteDownloads() {
        gameStorageRepository.cleanupIncompleteDownloads()
        gameStorageRepository.reconcileConfiguredStorage()
    }

    /**
     * Removes the state row and the frontend entry before the files. An exception at any step
     * skips the remaining steps and comes back as a failed Result.
     */
    suspend fun deleteGameFiles(gameId: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            downloadStateDao.delete(gameId)
            frontendSyncRepository.deleteGame(gameId)

            context.filesDir.resolve("games").resolve(gameId).deleteRecursively()
            gameStorageRepository.deleteGameFolder(gameId)

            Log.d("SwiffDownload", "Deleted downloaded files for $gameId")
            Unit
        }
    }

    suspend fun cancelDownload(gameId: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // The marker is set first, so a download failing because of this cancel does not
            // record an error row.
            cancelledDownloads.add(gameId)
            BackgroundTransferScheduler.cancel(context, gameId)
            val queuedItem = queueItems.value.firstOrNull { it.game.id == gameId }
            synchronized(groupLock) {
                // Dropping the game from the group lowers groupTotal but never below the downloads
                // already finished. With total 3, completed 2 and failed 0, cancelling the third
                // gives max(2, 2) = 2.
                queueItems.value = queueItems.value.filterNot { it.game.id == gameId }
                groupTotal = (groupTotal - 1).coerceAtLeast(groupCompleted + groupFailed)
            }
            // Cancelling the OkHttp call unblocks a thread stuck in execute(), which coroutine
            // cancellation alone would not interrupt.
            activeCalls[gameId]?.cancel()
            val active = activeDownloads[gameId]
            if (active != null) {
                active.cancel()
            } else {
                // No running download will consume the cancellation marker.
                cancelledDownloads.remove(gameId)
            }
            // Files are removed only for GAME and CUSTOM_GAME items. GAME_DATA tasks keep the
            // installed game, and an id not in the queue deletes nothing.
            if (queuedItem?.kind == DownloadItemKind.GAME || queuedItem?.kind == DownloadItemKind.CUSTOM_GAME) {
                context.filesDir.resolve("games").resolve(gameId).deleteRecursively()
                context.filesDir.resolve("downloads").resolve(gameId).deleteRecursively()
                gameStorageRepository.deleteGameFolder(gameId)
                downloadStateDao.delete(gameId)
                frontendSyncRepository.deleteGame(gameId)
            }
        }
    }

    /**
     * Suspends until that one download finishes and returns its result.
     */
    suspend fun downloadGame(game: GameEntity): Result<Unit> = enqueueDownload(game).await()

    /**
     * Does not wait for the downloads. The count is the number of games passed in, including any
     * that were already queued and simply reused.
     */
    suspend fun downloadGames(games: List<GameEntity>): Result<Int> = withContext(Dispatchers.IO) {
        runCatching {
            games.forEach { enqueueDownload(it) }
            games.size
        }
    }

    /**
     * trackInQueue only decides whether a background transfer job is requested. The item is added
     * to the queue either way.
     */
    fun enqueueTask(
        id: String,
        title: String,
        subtitle: String,
        platform: String,
        kind: DownloadItemKind,
        trackInQueue: Boolean = true,
        task: suspend (DownloadProgress) -> Result<Unit>
    ): Deferred<Result<Unit>> {
        // Placeholder entity so the task can be shown and tracked in the download queue.
        val game = GameEntity(
            id, title, emptyList(), "", subtitle, "", "", "", platform, "",
            "", emptyList(), "", "", "", "", "", "", "", null
        )
        val item = DownloadQueueItem(game = game, kind = kind)
        // The block calls an enqueueTask overload that takes the placeholder GameEntity and the
        // task.
        return enqueue(game = item, notify = trackInQueue) {
            // The task reports through progress callbacks bound to its queue entry.
            enqueueTask(game, task)
        }
    }

    suspend fun queueCustomUrl(url: String): Result<CustomUrlQueueResult> = withContext(Dispatchers.IO) {
        QueueCustomUrlAction(url, this@DownloadRepository).queue()
    }

    /**
     * Dispatches to the J2ME or Flashpoint path through performDownload.
     */
    internal fun enqueueDownload(entity: GameEntity): Deferred<Result<Unit>> =
        enqueue(
            game = DownloadQueueItem(entity),
        ) {
            performDownload(entity)
        }

    /**
     * The draft becomes a placeholder GameEntity whose id is used for queueing, dedupe and
     * cancellation.
     */
    internal fun enqueueCustomDownload(download: CustomUrlDownload): Deferred<Result<Unit>> {
        val entity = download.draft.toQueueGame()
        return enqueue(
            game = DownloadQueueItem(entity, true, DownloadItemKind.CUSTOM_GAME),
            onQueued = { customDownloads[entity.id] = download },
        ) {
            performCustomDownload(entity, download)
        }
    }

    private fun enqueue(
        game: DownloadQueueItem,
        onQueued: () -> Unit = {},
        notify: Boolean = true,
        block: suspend () -> Result<Unit>,
    ): Deferred<Result<Unit>> {
        val entity = game.game
        // Fast path without the lock. The check inside the lock catches a registration that races
        // with this one.
        activeDownloads[entity.id]?.let { return it }
        return synchronized(groupLock) {
            // Another caller may have added this id while we waited for the
            // lock — return the in-flight download rather than starting twice.
            activeDownloads[entity.id]?.let { return@synchronized it }
            // An empty activeDownloads means the previous batch is over, so the counters start
            // again at 0 for the new batch.
            if (activeDownloads.isEmpty()) {
                groupTotal = 0; groupCompleted = 0; groupFailed = 0
            }
            groupTotal++
            onQueued()
            queueItems.value = queueItems.value + game
            // LAZY start lets the Deferred be stored in activeDownloads before its body runs. An
            // eagerly started body could reach finishDownload first and leave a stale map entry
            // behind.
            scope.async(start = CoroutineStart.LAZY) {
                // A cancel that arrives before the task gets the queue lock finishes it as
                // cancelled without running the block.
                if (cancelledDownloads.contains(entity.id)) {
                    finishDownload(entity.id, entity.title, null)
                    return@async Result.failure(IOException("Download cancelled"))
                }
                // Waiting for the lock can be cancelled. finishDownload still runs so that the map
                // and queue entries are cleared.
                try {
                    queueMutex.lock()
                } catch (e: Throwable) {
                    finishDownload(entity.id, entity.title, null)
                    throw e
                }
                val result = try {
                    block()
                } catch (e: CancellationException) {
                    queueMutex.unlock()
                    finishDownload(entity.id, entity.title, null)
                    throw e
                } catch (e: Throwable) {
                    Result.failure(e)
                }
                queueMutex.unlock()
                finishDownload(entity.id, entity.title, result)
                result
            }.also { download ->
                activeDownloads[entity.id] = download
                download.start()
                if (notify) {
                    // Asks the system to run a background transfer job for this id; a refusal is
                    // only logged, and the coroutine keeps running.
                    if (!BackgroundTransferScheduler.enqueue(context, entity.id, entity.title)) {
                        Log.w("SwiffDownload", "The system did not accept the transfer job for ${entity.id}")
                    }
                }
            }
        }
    }

    /**
     * Returns the Deferred for a queued or running id, or null.
     */
    fun scheduled(gameId: String) = activeDownloads[gameId]

    /**
     * Cancels without setting the cancelled marker, so finishDownload counts the stopped download
     * as failed.
     */
    fun stopScheduled(gameId: String) {
        activeCalls[gameId]?.cancel()
        activeDownloads[gameId]?.cancel()
    }

    /**
     * Platform id equal to the J2ME catalog id goes to the Kahvibreak path, and every other
     * platform goes to the Flashpoint path.
     */
    private suspend fun performDownload(game: GameEntity): Result<Unit> =
        if (game.platform == CatalogPlatform.J2ME.id) {
            performJ2meDownload(game)
        } else {
            performFlashpointDownload(game)
        }

  // Copies the J2ME application (and its .jad descriptor, if present) from the
  // Kahvibreak archive into the game folder and returns the number of bytes written.
  internal suspend fun fetchKahvibreakApplication(
    gameFolder: File,
    fileName: String,
    onProgress: suspend (Long, Long) -> Unit = { _, _ -> },
  ): Long =
    withContext(Dispatchers.IO) {
      // One release lookup is shared by the application and its descriptor, so both come from the
      // same release.
      val release = kahvibreakArchive.release()
      val entry =
        kahvibreakArchive.find(
          release,
          "Games/$fileName",
        )
          ?: error("The Kahvibreak archive does not contain $fileName")

      // Rejects names that resolve to the folder itself or outside it before anything is written.
      val targetFile = resolveInsideFolder(gameFolder, fileName)
      var bytesDownloaded = 0L

      Log.d("SwiffDownload", "Downloading J2ME application entry=${entry.name} size=${entry.size}")
      // Reports 0 of the entry size first, so progress shows the total before any bytes arrive.
      onProgress(0L, entry.size)

      kahvibreakArchive.open(entry).use { inputStream ->
        FileOutputStream(targetFile).buffered().use { fileOutputStream ->
          val buffer = ByteArray(65_536)
          while (true) {
            val bytesRead = inputStream.read(buffer)
            if (bytesRead < 0) break

            fileOutputStream.write(buffer, 0, bytesRead)
            bytesDownloaded += bytesRead
            onProgress(bytesDownloaded, entry.size)
          }
        }
      }

      // A file counts as valid only if it opens as a ZIP with a manifest entry. Otherwise the
      // download fails even though the bytes were written.
      if (!isValidMidlet(targetFile)) {
        error("The downloaded file is not a valid J2ME application")
      }

      // "Foo.jar" yields "Foo.jad"; a name without the suffix just gets ".jad" appended. A missing
      // descriptor is skipped silently.
      val descriptorName = fileName.removeSuffix(".jar") + ".jad"
      kahvibreakArchive
        .find(release, "Games/$descriptorName")
        ?.also { descriptorEntry ->
          kahvibreakArchive.open(descriptorEntry).use { descriptorStream ->
            FileOutputStream(
              resolveInsideFolder(gameFolder, descriptorEntry.name.removePrefix("Games/")),
            ).use { descriptorOutputStream ->
              descriptorStream.copyTo(descriptorOutputStream)
            }
          }
        }

      // Only the application's bytes are counted, not the descriptor's.
      bytesDownloaded
    }

  /**
   * Compares canonical paths, so ".." segments and symlinks are resolved. Path.startsWith matches
   * whole components, so a sibling like "games2" is not inside "games". The non-canonical target
   * is returned.
   */
  private fun resolveInsideFolder(folder: File, name: String): File {
    val base = folder.canonicalFile
    val target = folder.resolve(name)
    val canonicalTarget = target.canonicalFile
    if (canonicalTarget == base || !canonicalTarget.toPath().startsWith(base.toPath())) {
      error("The archive entry $name points outside the game folder")
    }
    return target
  }

  suspend fun prepareJ2meApplication(
    game: GameEntity,
    additionalApp: AdditionalAppEntity,
    downloadState: DownloadStateEntity,
  ): DownloadStateEntity =
    withContext(Dispatchers.IO) {
      // A null result from the block leaves the passed state unchanged.
      prepareJ2meApplicationBlock(additionalApp, downloadState, game) ?: downloadState
    }

  private suspend fun performJ2meDownload(
    game: GameEntity
  ): Result<Unit> = withContext(Dispatchers.IO) {
    J2meDownloadBlock(game, this@DownloadRepository).run()
  }

    private suspend fun performFlashpointDownload(game: GameEntity): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // Both the scratch folder and the official folder are wiped first, so no files from an
            // earlier attempt are mixed in.
            val downloadDir = context.filesDir.resolve("downloads").resolve(game.id).apply {
                deleteRecursively()
                mkdirs()
            }
            val destination = gameStorageRepository.officialFolder(game.id, false).apply {
                deleteRecursively()
                mkdirs()
            }
            val launchPath = FlashpointContentUrls.relativePath(game.launchCommand)
            // Uses the launch path's extension when it has 2 to 5 letters or digits, lowercased.
            // "game/Main.SWF" gives "swf", while "a.b/file" gives "b/file", which fails the check,
            // so it falls back to "bin".
            val fileExtension = launchPath?.substringAfterLast('.', "bin")
                ?.lowercase(Locale.ROOT)
                ?.takeIf { it.length in 2..5 && it.all(Char::isLetterOrDigit) }
                ?: "bin"
            val officialDownload = OfficialDownload(apiClient.gameZipRequest(game.id), File(downloadDir, "package.gamezip"))
            val gameData = gameDataDao.forGame(game.id)
            // With no marker passed in, the base pack is chosen from activeDataId. Each of its
            // mirrors writes the same package.gamezip and carries the pack for hash checking.
            val dataPackDownloads = baseGameDataId(null, game.activeDataId, gameData)
                ?.let { dataPackId -> gameData.firstOrNull { it.id == dataPackId } }
                ?.let { dataPack ->
                    apiClient.dataPackMirrorRequests(game.id, dataPack.dateAdded).map { request ->
                        OfficialDownload(request, File(downloadDir, "package.gamezip"), dataPack = dataPack)
                    }
                }
                .orEmpty()
            // Each archive file gets a scratch name from its own extension, falling back to the
            // launch extension, and keeps its relative path for copying.
            val mediaDownloads = FlashpointContentUrls.archiveFiles(game.launchCommand).map { file ->
                OfficialDownload(
                    request = Request.Builder().url(file.url).build(),
                    file = File(downloadDir, "package.${file.relativePath.substringAfterLast('.', fileExtension)}"),
                    relativePath = file.relativePath,
                )
            }
            val directMediaDownload = apiClient.directFileRequest(game.launchCommand)?.let { request ->
                OfficialDownload(
                    request = request,
                    file = File(downloadDir, "package.$fileExtension"),
                    relativePath = launchPath,
                )
            }
            // Data Pack mirrors come first; for games that are not zipped the media files
            // are tried before the game ZIP.
            val orderedDownloads = (dataPackDownloads + if (game.zipped == false) {
                mediaDownloads + listOfNotNull(directMediaDownload, officialDownload)
            } else {
                listOf(officialDownload) + mediaDownloads + listOfNotNull(directMediaDownload)
            }).distinctBy { it.request.url }

            val errors = mutableListOf<String>()
            var installedBytes = 0L
            var installedTotalBytes = 0L
            // any() stops at the first download that returns true, and later sources are not
            // tried.
            val success = orderedDownloads.any { download ->
                val request = download.request
                val file = download.file
                val packDefinition = download.dataPack
                Log.d("SwiffDownload", "Downloading ${game.id} from ${request.url}")
                // Each attempt resets the row to downloading at 0 bytes and points localPath at
                // that attempt's scratch file.
                downloadStateDao.upsert(
                    DownloadStateEntity(
                        gameId = game.id,
                        status = "downloading",
                        localPath = file.absolutePath,
                        bytes = 0L,
                        totalBytes = 0L,
                        updatedAt = System.currentTimeMillis(),
                        error = "",
                    ),
                )
                showDownloadProgress(game, 0L, 0L)
                try {
                executeWithRetry(game.id, request).use { response ->
                    if (!response.isSuccessful) {
                        errors += "${request.url} returned ${response.code}"
                        file.delete()
                        return@any false
                    }
                    val body = requireNotNull(response.body)
                    val totalBytes = body.contentLength()
                    var downloadedBytes = 0L
                    file.sink().buffer().use { sink ->
                        val source = body.source()
                        while (true) {
                            // Reads up to 8 KiB into the sink's buffer and emits it, updating the
                            // row and the UI for every chunk. totalBytes is -1 when the server
                            // sends no length.
                            val read = source.read(sink.buffer, 8L * 1024L)
                            if (read == -1L) break
                            downloadedBytes += read
                            sink.emit()
                            downloadStateDao.upsert(
                                DownloadStateEntity(
                                    gameId = game.id,
                                    status = "downloading",
                                    localPath = file.absolutePath,
                                    bytes = downloadedBytes,
                                    totalBytes = totalBytes,
                                    updatedAt = System.currentTimeMillis(),
                                    error = "",
                                ),
                            )
                            showDownloadProgress(game, downloadedBytes, totalBytes)
                        }
                    }
                    // Only Data Pack downloads carry a hash. A mismatch rejects this mirror and
                    // moves on to the next source.
                    if (packDefinition != null && packDefinition.sha256.isNotBlank()) {
                        val actualSha256 = sha256Hex(file)
                        if (!actualSha256.equals(packDefinition.sha256, ignoreCase = true)) {
                            errors += "${request.url} did not return Data Pack ${packDefinition.id}"
                            file.delete()
                            return@any false
                        }
                    }
                    // A file saved with a swf extension must pass the header check, so an HTML
                    // error page served with status 200 is rejected.
                    if (file.extension.equals("swf", ignoreCase = true) && !isValidSwf(file)) {
                        errors += "${request.url} did not return a valid SWF"
                        file.delete()
                        return@any false
                    }
                    // ZIP and gamezip packages are extracted into the destination, and anything
                    // else is copied as a single file.
                    val isCompressedPackage = file.extension.equals("gamezip", ignoreCase = true) ||
                        file.extension.equals("zip", ignoreCase = true)
                    if (isCompressedPackage) {
                        showDownloadStage(game, DownloadStage.EXTRACTING)
                        extractor.extract(file, destination)
                    } else {
                        showDownloadStage(game, DownloadStage.COPYING)
                        val contentPath = download.relativePath
                        // A directory path takes its file name from the final URL, or falls back
                        // to index.html for HTML responses.
                        val relativePath = if (contentPath == null) {
                            file.name
                        } else if (contentPath.endsWith('/')) {
                            val fileName = response.request.url.pathSegments
                                .lastOrNull { it.isNotBlank() && it.contains('.') }
                                ?: if (response.header("Content-Type").orEmpty().contains("html", ignoreCase = true)) {
                                    "index.html"
                                } else {
                                    file.name
                                }
                            contentPath + fileName
                        } else {
                            contentPath
                        }
                        // Appending the separator rejects the destination itself and sibling
                        // folders sharing its name prefix.
                        val target = destination.resolve(relativePath).canonicalFile
                        // Keep copied content inside the game's folder.
                        check(target.path.startsWith(destination.canonicalPath + File.separator)) {
                            "Invalid content path for ${game.id}"
                        }
                        target.parentFile?.mkdirs()
                        file.copyTo(target, overwrite = true)
                    }
                    (packDefinition?.id ?: game.activeDataId)?.let {
                        destination.resolve(".game-data-id").writeText(it.toString())
                    }
                    showDownloadStage(game, DownloadStage.COPYING)
                    // Copy progress from the storage sync is shown in the COPYING stage.
                    gameStorageRepository.syncOfficialToStorage(game.id, destination) { copied, total ->
                        showDownloadProgress(game, copied, total, DownloadStage.COPYING)
                    }
                    // The scratch folder is removed only after a successful install.
                    downloadDir.deleteRecursively()
                    Log.d("SwiffDownload", "Installed ${game.id} bytes=$downloadedBytes path=${destination.absolutePath}")
                    installedBytes = downloadedBytes
                    installedTotalBytes = totalBytes
                    return@any true
                }
                } catch (e: Exception) {
                    if (e is CancellationException || activeCalls[game.id]?.isCanceled() == true) throw e
                    errors += "${request.url} ${e.message}"
                    file.delete()
                    false
                }
            }
            // With no source succeeding, the joined errors become the failure message, or a fixed
            // text when the list was empty.
            if (!success) {
                error(errors.joinToString("; ").ifBlank { "No downloadable package was found for this game" })
            }

            showDownloadStage(game, DownloadStage.FINALIZING)
            frontendSyncRepository.syncGame(game)
            // The row is known to exist because every attempt upserted it; the stored path comes
            // from gameStorageRepository rather than the raw destination.
            downloadStateDao.upsert(
                requireNotNull(downloadStateDao.find(game.id)).copy(
                    status = "installed",
                    localPath = gameStorageRepository.storedPath(game.id, destination.absolutePath),
                    bytes = installedBytes,
                    totalBytes = installedTotalBytes,
                    updatedAt = System.currentTimeMillis(),
                ),
            )
            Unit
        }.onFailure { error ->
            Log.e("SwiffDownload", "Download failed for ${game.id}: ${error.message}", error)
            // Cancelled downloads are not recorded as errors.
            if (game.id !in cancelledDownloads) {
                downloadStateDao.upsert(
                    DownloadStateEntity(
                        gameId = game.id,
                        status = "error",
                        localPath = "",
                        bytes = 0L,
                        totalBytes = 0L,
                        updatedAt = System.currentTimeMillis(),
                        error = error.message.orEmpty(),
                    ),
                )
            }
        }
    }

    /**
     * Downloads a custom URL game into its own downloads folder and installs it.
     * On failure an error state is stored, unless the download was cancelled.
     */
    private suspend fun performCustomDownload(
        entity: GameEntity,
        download: CustomUrlDownload
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // The whole install runs in runCatching, so the failure handler below sees errors from
        // both the Scratch and the file paths.
        val result = runCatching {
            val draft = download.draft
            val baseFolder = context.filesDir.resolve("downloads")
            val folder = baseFolder.resolve(entity.id)
            folder.deleteRecursively()
            folder.mkdirs()

            // Scratch projects are fetched by the custom game repository itself.
            if (draft.platform.equals(CatalogPlatform.SCRATCH.id, ignoreCase = true)) {
                downloadStateDao.upsert(
                    DownloadStateEntity(
                        gameId = entity.id,
                        status = "downloading",
                        localPath = "",
                        bytes = 0L,
                        totalBytes = 0L,
                        updatedAt = System.currentTimeMillis(),
                        error = ""
                    )
                )
                showDownloadStage(entity, DownloadStage.FETCHING_FILES)
                customGameRepository.installDownloadedContent(
                    file = folder.resolve("project.part"),
                    draft = draft,
                    onProgress = { copied ->
                        showDownloadProgress(entity, copied, -1L, DownloadStage.FETCHING_FILES)
                    },
                    onStage = { stage ->
                        customDownloadStage(entity, stage)
                    },
                    onCopyProgress = { done, total ->
                        customDownloadProgress(entity, done, total)
                    }
                ).getOrThrow()
                // On success the temporary row is deleted rather than set to installed, and the
                // scratch folder is removed.
                downloadStateDao.delete(entity.id)
                folder.deleteRecursively()
                return@runCatching
            }

            // HTML5 drafts are downloaded as a ZIP part file, and every other platform as an SWF
            // part file.
            val isZipSource = draft.platform == "HTML5"
            val partFile = folder.resolve(if (isZipSource) "game.zip.part" else "game.swf.part")
            // An HTML5 draft with a portal id gets its request from newgroundsRepository.
            // Otherwise the source URL is fetched with a fixed browser user agent.
            val request = if (isZipSource && draft.portalId.isNotBlank()) {
                newgroundsRepository.contentRequest(draft.portalId, download.sourceUrl)
            } else {
                Request.Builder()
                    .url(download.sourceUrl)
                    .header("User-Agent", "Mozilla/5.0")
                    .build()
            }
            downloadStateDao.upsert(
                DownloadStateEntity(
                    gameId = entity.id,
                    status = "downloading",
                    localPath = partFile.absolutePath,
                    bytes = 0L,
                    totalBytes = 0L,
                    updatedAt = System.currentTimeMillis(),
                    error = ""
                )
            )
            executeWithRetry(entity.id, request).use { response ->
                Log.d(
                    "SwiffDownload",
                    "Custom response game=${entity.id} platform=${draft.platform} portal=${draft.portalId.ifBlank { "none" }} code=${response.code} host=${response.request.url.host} path=${response.request.url.encodedPath.takeLast(180)} type=${response.header("Content-Type").orEmpty()} bytes=${response.body?.contentLength()}"
                )
                // The final URL after redirects is reported with the status code.
                if (!response.isSuccessful) {
                    throw IllegalStateException("${response.request.url} returned ${response.code}")
                }
                val body = requireNotNull(response.body)
                val totalBytes = body.contentLength()
                var downloaded = 0L
                partFile.sink().buffer().use { output ->
                    val source = body.source()
                    while (true) {
                        val read = source.read(output.buffer, 8 * 1024)
                        if (read == -1L) break
                        downloaded += read
                        output.emit()
                        showDownloadProgress(entity, downloaded, totalBytes)
                    }
                }
                // Only SWF downloads are header-checked here, and ZIP content is left to
                // installDownloadedContent.
                if (!isZipSource && !isValidSwf(partFile)) {
                    throw IllegalStateException("The downloaded file is not a valid SWF")
                }
                if (isZipSource) {
                    showDownloadStage(entity, DownloadStage.FETCHING_FILES)
                }
                // Records the final URL after redirects, plus the response's ETag and
                // Last-Modified, keeping the draft's earlier values when a header is blank.
                val downloadedDraft = draft.copy(
                    remoteSwfUrl = response.request.url.toString(),
                    remoteEtag = response.header("ETag").orEmpty().ifBlank { draft.remoteEtag },
                    remoteLastModified = response.header("Last-Modified").orEmpty()
                        .ifBlank { draft.remoteLastModified }
                )
                customGameRepository.installDownloadedContent(
                    file = partFile,
                    draft = downloadedDraft,
                    onProgress = { copied ->
                        showDownloadProgress(entity, copied, -1L, DownloadStage.FETCHING_FILES)
                    },
                    onStage = { stage ->
                        customDownloadStage(entity, stage)
                    },
                    onCopyProgress = { done, total ->
                        customDownloadProgress(entity, done, total)
                    }
                ).getOrThrow()
            }
            // Reached only after installDownloadedContent succeeded, since getOrThrow rethrows its
            // failure.
            downloadStateDao.delete(entity.id)
            folder.deleteRecursively()
        }
        result.onFailure { error ->
            Log.e("SwiffDownload", "Custom download failed for ${entity.id}: ${error.message}", error)
            // A cancelled download leaves no error row, so the cancel path's own deletion stands.
            if (entity.id !in cancelledDownloads) {
                downloadStateDao.upsert(
                    DownloadStateEntity(
                        gameId = entity.id,
                        status = "error",
                        localPath = "",
                        bytes = 0L,
                        totalBytes = 0L,
                        updatedAt = System.currentTimeMillis(),
                        error = error.message.orEmpty()
                    )
                )
            }
        }
    }

    private fun finishDownload(gameId: String, title: String, result: Result<Unit>?) {
        // Get all data, update state, and sync queue inside the lock.
        val (groupTotal, groupCompleted, groupFailed) = synchronized(groupLock) {
            activeDownloads.remove(gameId)
            // Remove the finished game from the queue while holding the lock.
            queueItems.value = queueItems.value.filterNot { it.game.id == gameId }
            activeCalls.remove(gameId)
            customDownloads.remove(gameId)
            // remove returns whether the marker was present, which consumes it in the same step.
            val wasCancelled = cancelledDownloads.remove(gameId)

            // A cancelled download counts neither as completed nor as failed.
            if (!wasCancelled) {
                // A null result, from an abort path, counts as failed unless the download was
                // marked cancelled.
                if (result?.isSuccess == true) groupCompleted += 1 else groupFailed += 1
            }

            // Only the last download of the group produces a notification; earlier completions
            // return here with null. E.g. 3 queued, 2 succeed and 1 fails, giving a group result
            // of 2 and 1.
            if (activeDownloads.isEmpty() && groupTotal > 0) {
                Triple(groupTotal, groupCompleted, groupFailed)
            } else {
                null
            }
        } ?: return

        // Show notification outside the lock.
        if (groupTotal > 1) {
            notifications.showGameGroupResult(groupCompleted, groupFailed)
        } else {
            // For a single download, a null result shows as unsuccessful with an empty message.
            notifications.showGameResult(
                gameId,
                title,
                result?.isSuccess == true,
                result?.exceptionOrNull()?.message.orEmpty()
            )
        }
    }

    private fun notifyProgress(entity: GameEntity, downloaded: Long, total: Long, status: String) {
        // Reads the total under the lock; with more than one download in the group, progress goes
        // to the shared group notification.
        val groupTotal = synchronized(groupLock) { groupTotal }
        if (groupTotal > 1) {
            notifications.showGameGroupProgress(
                activeCount = groupTotal,
                name = entity.title,
                downloadedBytes = downloaded,
                totalBytes = total,
                text = status
            )
        } else {
            notifications.showGameProgress(
                gameId = entity.id,
                title = entity.title,
                downloadedBytes = downloaded,
                totalBytes = total,
                text = status
            )
        }
    }

    /**
     * Updates the UI without the async write, then awaits the row update itself, so the stage is
     * stored before this returns. With no row only the UI changes.
     */
    internal suspend fun showDownloadStage(entity: GameEntity, stage: DownloadStage) {
        showDownloadStage(entity, stage, false)
        val existing = downloadStateDao.find(entity.id) ?: return
        downloadStateDao.upsert(
            existing.copy(
                status = stage.name.lowercase(),
                bytes = 0,
                totalBytes = 0,
                updatedAt = System.currentTimeMillis(),
            ),
        )
    }

    /**
     * Persists copy progress as status "copying" with the byte counts. With no row only the UI is
     * updated.
     */
    internal suspend fun showCopyProgress(entity: GameEntity, downloaded: Long, total: Long) {
        showDownloadProgress(entity, downloaded, total, DownloadStage.COPYING)
        val existing = downloadStateDao.find(entity.id)
        if (existing != null) {
            downloadStateDao.upsert(
                existing.copy(
                    status = "copying",
                    bytes = downloaded,
                    totalBytes = total,
                    updatedAt = System.currentTimeMillis()
                )
            )
        }
    }

    suspend fun copyInstalledGamesToSharedFolder(): Result<Int> = withContext(Dispatchers.IO) {
        copyInstalledGamesToSharedFolderTask()
    }

    suspend fun moveInstalledGames(targetUri: Uri?): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching { gameStorageRepository.migrateGamesLocation(targetUri) }
    }

    private fun isValidSwf(file: File): Boolean {
        // Files shorter than 8 bytes are rejected before any read.
        if (!file.isFile || file.length() < 8) {
            return false
        }
        return runCatching {
            file.inputStream().use { input ->
                val signature = ByteArray(3)
                // A short read of the 3-byte signature counts as invalid, and any I/O error also
                // yields false through getOrDefault.
                if (input.read(signature) != signature.size) {
                    return@use false
                }
                signature.contentEquals(byteArrayOf(0x46, 0x57, 0x53)) ||
                    signature.contentEquals(byteArrayOf(0x43, 0x57, 0x53)) ||
                    signature.contentEquals(byteArrayOf(0x5A, 0x57, 0x53))
            }
        }.getOrDefault(false)
    }

    private fun isValidMidlet(file: File): Boolean {
        // Anything under 4 bytes cannot be a ZIP, and an unopenable ZIP also yields false.
        if (!file.isFile || file.length() < 4) {
            return false
        }
        return runCatching {
            ZipFile(file).use { zip ->
                zip.getEntry("META-INF/MANIFEST.MF") != null
            }
        }.getOrDefault(false)
    }

    /**
     * Returns null for a missing path, a directory or a read error.
     */
    internal fun readTextOrNull(file: File): String? {
        return runCatching {
            if (file.isFile) file.readText() else null
        }.getOrNull()
    }

    /**
     * Streams the file through SHA-256 and returns 64 lowercase hex characters, which callers
     * compare ignoring case.
     */
    private fun sha256Hex(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                val read = input.read(buffer)
                if (read <= 0) {
                    break
                }
                digest.update(buffer, 0, read)
            }
        }
        return digest.digest().joinToString(separator = "") { "%02x".format(it) }
    }

    /**
     * Up to CONNECTION_RETRY_LIMIT attempts, sleeping 350 ms and then 700 ms between them. Only
     * connection-close errors are retried, while HTTP error statuses return as a Response. The
     * sleep blocks the calling thread.
     */
    private fun executeWithRetry(gameId: String, request: Request): Response {
        var lastException: IOException? = null
        repeat(CONNECTION_RETRY_LIMIT) { attempt ->
            try {
                val call = httpClient.newCall(request)
                // Registered before execute so that a cancel during the blocking call can reach
                // it.
                activeCalls[gameId] = call
                return call.execute()
            } catch (e: IOException) {
                lastException = e
                // A non-retryable error, or a failure on the final attempt, is rethrown unchanged.
                if (!isRetryableConnectionClose(e) || attempt == CONNECTION_RETRY_LIMIT - 1) {
                    throw e
                }
                Thread.sleep(CONNECTION_RETRY_DELAY_MS * (attempt + 1))
            }
        }
        throw lastException ?: IOException("Request failed")
    }

    internal fun flashpointEntryId(url: HttpUrl): String? {
        val host = url.host.lowercase().removePrefix("www.")
        if (host != "flashpointarchive.org" && host != "flashpointproject.github.io") return null
        // Prefers an id query parameter and falls back to the last path segment. The candidate
        // must have the 8-4-4-4-12 hex UUID shape and is returned lowercased.
        val candidate = url.queryParameter("id") ?: url.pathSegments.lastOrNull().orEmpty()
        return if (candidate.matches(Regex("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}"))) candidate.lowercase() else null
    }

    // Reads the first bytes of a remote file to check its SWF header and derive a title.
    @Throws(IOException::class)
    internal fun probeSwf(url: String, callKey: String): SwfProbe {
        // The Range header asks for the first 8 bytes only. A server that ignores it still works,
        // because just 3 bytes are read.
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "Mozilla/5.0")
            .header("Range", "bytes=0-7")
            .build()
        try {
            val response = executeWithRetry(callKey, request)
            return response.use {
                if (!it.isSuccessful) error(response.request.url.toString() + " returned " + response.code)
                val bytes = ByteArray(3)
                // The first 3 body bytes must equal one of SWF_SIGNATURES, otherwise the probe
                // fails with a user-facing message.
                if (requireNotNull(response.body).byteStream().read(bytes) != 3 || !SWF_SIGNATURES.any { signature ->
                        bytes.contentEquals(signature)
                    }
                ) {
                    error("This URL does not point to a valid SWF. Try another file.")
                }
                val disposition = response.header("Content-Disposition").orEmpty()
                // Takes filename or filename* from Content-Disposition, else the last URL segment,
                // then drops the query and the last extension. 'attachment; filename="My
                // Game.swf"' gives "My Game", and ".../play/game.swf" gives "game".
                val filename = Regex("""filename\*?=(?:UTF-8''|")?([^";]+)""", RegexOption.IGNORE_CASE)
                    .find(disposition)?.groupValues?.getOrNull(1).orEmpty().trim().removeSuffix("\"")
                    .ifBlank {
                        response.request.url.pathSegments.lastOrNull().orEmpty()
                    }.substringBefore('?').substringBeforeLast('.')
                    .ifBlank {
                        "Custom Flash game"
                    }
                SwfProbe(
                    response.request.url.toString(),
                    filename,
                    response.header("ETag").orEmpty(),
                    response.header("Last-Modified").orEmpty()
                )
            }
        } finally {
            // Runs on success and on failure, so the probe's call key never lingers in
            // activeCalls.
            activeCalls.remove(callKey)
        }
    }

    private fun CustomGameDraft.toQueueGame(): GameEntity {
        // Builds a positional GameEntity from the draft, marking the source as Newgrounds when a
        // portal id is set and preferring the Newgrounds logo over coverUrl.
        return GameEntity(
            id,
            title,
            emptyList(),
            description,
            developer,
            if (portalId.isNotBlank()) "Newgrounds" else "",
            "",
            "arcade",
            platform,
            "",
            "",
            emptyList(),
            sourceUrl,
            remoteSwfUrl,
            "",
            newgrounds?.metadata?.logoUrl.orEmpty().ifBlank { coverUrl },
            newgrounds?.metadata?.screenshotUrl.orEmpty(),
            "",
            "",
            null
        )
    }

    private fun isRetryableConnectionClose(error: IOException): Boolean {
        // Treats EOF, a TLS handshake caused by EOF, and messages containing "connection closed"
        // (any case) as retryable; every other IOException fails at once.
        return error is EOFException ||
            (error is SSLHandshakeException && error.cause is EOFException) ||
            error.message?.contains("connection closed", ignoreCase = true) == true
    }

    private companion object {
        /**
         * With a limit of 3 and a 350 ms base, the waits are 350 ms and 700 ms, and the third
         * failure is thrown.
         */
        const val CONNECTION_RETRY_LIMIT = 3
        const val CONNECTION_RETRY_DELAY_MS = 350L
        /**
         * Accepted 3-byte SWF headers, the same set that isValidSwf checks inline.
         */
        private val SWF_SIGNATURES = listOf(
            byteArrayOf(0x46, 0x57, 0x53),
            byteArrayOf(0x43, 0x57, 0x53),
            byteArrayOf(0x5A, 0x57, 0x53)
        )
    }
}

private data class PathPlan(
    val downloadUrl: String,
    val resolvedUrl: String,
    val plannedFileName: String,
    val baseDirectory: String
)
