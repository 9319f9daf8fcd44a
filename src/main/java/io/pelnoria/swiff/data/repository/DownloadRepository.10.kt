package io.pelnoria.swiff.data.repository

import android.content.Context
import android.net.Uri
import io.pelnoria.swiff.data.DownloadNotifications
import io.pelnoria.swiff.data.local.dao.DownloadStateDao
import io.pelnoria.swiff.data.local.entity.GameEntity
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class DownloadRepository(
    context: Context,
    private val downloadStateDao: DownloadStateDao,
    private val httpClient: OkHttpClient,
    private val gameStorageRepository: GameStorageRepository
) {
    private val notifications = DownloadNotifications(context)

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val activeDownloads = ConcurrentHashMap<String, kotlinx.coroutines.Deferred<Result<Unit>>>()
    private var groupTotal = 0
    private var groupCompleted = 0
    private var groupFailed = 0
    private val groupLock = Any()
    private val queueItems = MutableStateFlow<List<DownloadQueueItem>>(emptyList())
    private val activeCalls = ConcurrentHashMap<String, Call>()
    private val customDownloads = ConcurrentHashMap<String, CustomUrlDownload>()
    private val cancelledDownloads = ConcurrentHashMap.newKeySet<String>()

    private fun finishDownload(gameId: String, title: String, result: Result<Unit>?) {
        // Get all data, update state, and sync queue inside the lock.
        val (groupTotal, groupCompleted, groupFailed) = synchronized(groupLock) {
            activeDownloads.remove(gameId)
            // Remove the finished game from the queue while holding the lock.
            queueItems.value = queueItems.value.filterNot { it.game.id == gameId }
            activeCalls.remove(gameId)
            customDownloads.remove(gameId)
            val wasCancelled = cancelledDownloads.remove(gameId)

            // A cancelled download counts neither as completed nor as failed.
            if (!wasCancelled) {
                if (result?.isSuccess == true) groupCompleted += 1 else groupFailed += 1
            }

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
            notifications.showGameResult(
                gameId,
                title,
                result?.isSuccess == true,
                result?.exceptionOrNull()?.message.orEmpty()
            )
        }
    }

    private fun notifyProgress(entity: GameEntity, downloaded: Long, total: Long, status: String) {
        val groupTotal = synchronized(groupLock) { groupTotal }
        if (groupTotal > 1) {
            notifications.showGameGroupProgress(
                totalGames = groupTotal,
                gameTitle = entity.title,
                downloadedBytes = downloaded,
                totalBytes = total,
                status = status
            )
        } else {
            notifications.showGameProgress(
                gameId = entity.id,
                gameTitle = entity.title,
                downloadedBytes = downloaded,
                totalBytes = total,
                status = status
            )
        }
    }

    private suspend fun showDownloadStage(entity: GameEntity, stage: DownloadStage) {
        showDownloadStage(entity, stage, true)
    }

    internal suspend fun showCopyProgress(entity: GameEntity, downloaded: Long, total: Long) {
        showDownloadProgress(entity, downloaded, total, DownloadStage.COPYING)
        val existing = downloadStateDao.find(entity.id)
        if (existing != null) {
            downloadStateDao.upsert(
                existing.copy(
                    status = "copying",
                    downloaded = downloaded,
                    total = total,
                    updatedAt = System.currentTimeMillis()
                )
            )
        }
    }

    suspend fun copyInstalledGamesToSharedFolder(): Result<Int> = withContext(Dispatchers.IO) {
        copyInstalledGamesToSharedFolderTask()
    }

    suspend fun moveInstalledGames(targetUri: Uri): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching { gameStorageRepository.migrateGamesLocation(targetUri) }
    }

    private fun isValidSwf(file: File): Boolean {
        if (!file.isFile || file.length() < 8) {
            return false
        }
        return runCatching {
            file.inputStream().use { input ->
                val signature = ByteArray(3)
                if (input.read(signature) != signature.size) {
                    return@use false
                }
                signature.contentEquals(byteArrayOf()) ||
                    signature.contentEquals(byteArrayOf()) ||
                    signature.contentEquals(byteArrayOf())
            }
        }.getOrDefault(false)
    }

    private fun isValidMidlet(file: File): Boolean {
        if (!file.isFile || file.length() < 4) {
            return false
        }
        return runCatching {
            ZipFile(file).use { zip ->
                zip.getEntry("META-INF/MANIFEST.MF") != null
            }
        }.getOrDefault(false)
    }

    private fun readTextOrNull(file: File): String? {
        return runCatching {
            if (file.isFile) file.readText() else null
        }.getOrNull()
    }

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
        return digest.digest().joinToString(separator = "") { "".format(it) }
    }

    private fun executeWithRetry(gameId: String, request: Request): Response {
        var lastException: IOException? = null
        repeat(CONNECTION_RETRY_LIMIT) { attempt ->
            try {
                val call = httpClient.newCall(request)
                activeCalls[gameId] = call
                return call.execute()
            } catch (e: IOException) {
                lastException = e
                if (!isRetryableConnectionClose(e) || attempt == CONNECTION_RETRY_LIMIT - 1) {
                    throw e
                }
                Thread.sleep(CONNECTION_RETRY_DELAY_MS * (attempt + 1))
            }
        }
        throw lastException ?: IOException("Request failed")
    }

    private companion object {
        const val CONNECTION_RETRY_LIMIT = 3
        const val CONNECTION_RETRY_DELAY_MS = 350L
    }
}
