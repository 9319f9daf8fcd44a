package io.pelnoria.swiff.data.repository

import android.content.Context
import android.util.Log
import io.pelnoria.swiff.data.BackgroundTransferScheduler
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.domain.CatalogPlatform
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import okhttp3.Call

class DownloadRepository(
    private val context: Context,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val activeDownloads = ConcurrentHashMap<String, Deferred<Result<Unit>>>()
    // Queued downloads run one at a time.
    private val queueMutex = Mutex()
    private val activeCalls = ConcurrentHashMap<String, Call>()
    private val customDownloads = ConcurrentHashMap<String, CustomUrlDownload>()
    private val cancelledDownloads = ConcurrentHashMap.newKeySet<String>()
    private val queueItems = MutableStateFlow<List<DownloadQueueItem>>(emptyList())
    private val groupLock = Any()
    private var groupTotal = 0
    private var groupCompleted = 0
    private var groupFailed = 0

    private fun enqueueDownload(entity: GameEntity): Deferred<Result<Unit>> =
        enqueue(
            game = DownloadQueueItem(entity),
        ) {
            performDownload(entity)
        }

    private fun enqueueCustomDownload(download: CustomUrlDownload): Deferred<Result<Unit>> {
        val entity = toQueueGame(download.draft)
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
        // Fast path without the lock. The same check is repeated under it.
        activeDownloads[entity.id]?.let { return it }
        return synchronized(groupLock) {
            // Another caller may have added this id while we waited for the
            // lock — return the in-flight download rather than starting twice.
            activeDownloads[entity.id]?.let { return@synchronized it }
            // Counters reset only when nothing is in flight, so they cover one batch of
            // overlapping downloads: queue two, add a third while one still runs, and groupTotal
            // is 3.
            if (activeDownloads.isEmpty()) {
                groupTotal = 0; groupCompleted = 0; groupFailed = 0
            }
            groupTotal++
            onQueued()
            queueItems.value = queueItems.value + game
            // Started lazily so the deferred is stored in activeDownloads before its body can run
            // and reach finishDownload.
            scope.async(start = CoroutineStart.LAZY) {
                // A download cancelled before its turn finishes without waiting on the mutex.
                if (cancelledDownloads.contains(entity.id)) {
                    finishDownload(entity.id, entity.title, null)
                    return@async Result.failure(IOException("Download cancelled"))
                }
                try {
                    // If cancelled while waiting here the mutex was never taken, so this path
                    // finishes without unlocking.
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
                    // A rejected transfer job is only logged. The coroutine already started in
                    // this scope either way.
                    if (!BackgroundTransferScheduler.enqueue(context, entity.id, entity.title)) {
                        Log.w("SwiffDownload", "The system did not accept the transfer job for ${entity.id}")
                    }
                }
            }
        }
    }

    /**
     * Null when no download for this id is in flight.
     */
    fun scheduled(gameId: String) = activeDownloads[gameId]

    fun stopScheduled(gameId: String) {
        // Cancelling the OkHttp call breaks off a blocking network read, which cancelling the
        // coroutine alone does not interrupt.
        activeCalls[gameId]?.cancel()
        activeDownloads[gameId]?.cancel()
    }

    private suspend fun performDownload(game: GameEntity): Result<Unit> =
        if (game.platform == CatalogPlatform.J2ME.id) {
            performJ2meDownload(game)
        } else {
            performFlashpointDownload(game)
        }

}
