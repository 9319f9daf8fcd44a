package io.pelnoria.swiff.data.repository

import android.content.Context
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import io.pelnoria.swiff.data.local.dao.DownloadStateDao
import io.pelnoria.swiff.data.local.entity.DownloadStateEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.newgrounds.NewgroundsRepository
import io.pelnoria.swiff.domain.CatalogPlatform
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import okhttp3.Request
import okio.buffer
import okio.sink

class DownloadRepository @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val downloadStateDao: DownloadStateDao,
    private val customGameRepository: CustomGameRepository,
    private val newgroundsRepository: NewgroundsRepository
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Ids of cancelled downloads; a failure for one of these stores no error state.
     */
    private val cancelledDownloads = ConcurrentHashMap.newKeySet<String>()

    /**
     * Downloads a custom URL game into its own downloads folder and installs it.
     * On failure an error state is stored, unless the download was cancelled.
     */
    private suspend fun performCustomDownload(
        entity: GameEntity,
        download: CustomUrlDownload
    ): Result<Unit> = withContext(Dispatchers.IO) {
        val result = runCatching {
            val draft = download.draft
            val baseFolder = context.filesDir.resolve("downloads")
            val folder = baseFolder.resolve(entity.id)
            // Wipe leftovers from an earlier attempt so the part file and staging start empty.
            folder.deleteRecursively()
            folder.mkdirs()

            // Scratch projects are fetched by the custom game repository itself.
            if (draft.platform.equals(CatalogPlatform.SCRATCH.id, ignoreCase = true)) {
                // No part file is tracked here because the custom game repository writes its own
                // temp file.
                downloadStateDao.upsert(
                    DownloadStateEntity(
                        gameId = entity.id,
                        status = "downloading",
                        fileUri = "",
                        bytesDownloaded = 0L,
                        totalBytes = 0L,
                        updatedAt = System.currentTimeMillis(),
                        message = ""
                    )
                )
                showDownloadStage(entity, DownloadStage.FETCHING_FILES)
                customGameRepository.installDownloaded(
                    tempFile = folder.resolve("project.part"),
                    draft = draft,
                    onProgress = { copied ->
                        showDownloadProgress(entity, copied, -1L, DownloadStage.FETCHING_FILES)
                    },
                    onPrepared = { stagePackage ->
                        showDownloadStage(entity, DownloadStage.STAGING_ASSETS)
                        stagePackage()
                        showDownloadStage(entity, DownloadStage.PATCHING_HTML)
                    },
                    onGenerating = {
                        showDownloadStage(entity, DownloadStage.GENERATING_ARTWORK)
                    }
                ).getOrThrow()
                downloadStateDao.delete(entity.id)
                folder.deleteRecursively()
                return@runCatching
            }

            // Only the exact "HTML5" value means a zip archive; every other non-Scratch platform
            // is fetched as a single SWF.
            val isZipSource = draft.platform == "HTML5"
            val partFile = folder.resolve(if (isZipSource) "game.zip.part" else "game.swf.part")
            // A portal request is used only for zip sources with a portal id; everything else is a
            // plain GET.
            val request = if (isZipSource && draft.portalId.isNotBlank()) {
                newgroundsRepository.contentRequest(draft.portalId, download.url)
            } else {
                Request.Builder()
                    .url(download.url)
                    .header("User-Agent", "Mozilla/5.0")
                    .build()
            }
            downloadStateDao.upsert(
                DownloadStateEntity(
                    gameId = entity.id,
                    status = "downloading",
                    fileUri = partFile.absolutePath,
                    bytesDownloaded = 0L,
                    totalBytes = 0L,
                    updatedAt = System.currentTimeMillis(),
                    message = ""
                )
            )
            executeWithRetry(entity.id, request).use { response ->
                Log.d(
                    "SwiffDownload",
                    "Custom response game=${entity.id} platform=${draft.platform} portal=${draft.portalId.ifBlank { "none" }} code=${response.code} host=${response.request.url.host} path=${response.request.url.encodedPath.takeLast(180)} type=${response.header("Content-Type").orEmpty()} bytes=${response.body.contentLength()}"
                )
                // Fail before writing anything, so an error page is never installed as a game.
                if (!response.isSuccessful) {
                    throw IllegalStateException("${response.request.url} returned ${response.code}")
                }
                val body = response.body
                // This is -1 when the server sends no Content-Length, and progress then has no
                // total.
                val totalBytes = body.contentLength()
                var downloaded = 0L
                partFile.sink().buffer().use { output ->
                    val source = body.source()
                    while (true) {
                        // Read at most 8 KiB into the sink's buffer, then emit flushes it to the
                        // file, so memory stays bounded and progress updates per chunk.
                        val read = source.read(output.buffer, 8 * 1024)
                        if (read == -1L) break
                        downloaded += read
                        output.emit()
                        showDownloadProgress(entity, downloaded, totalBytes)
                    }
                }
                // Only SWF files are checked here; zip archives go to install unchecked.
                if (!isZipSource && !isValidSwf(partFile)) {
                    throw IllegalStateException("The downloaded file is not a valid SWF")
                }
                if (isZipSource) {
                    showDownloadStage(entity, DownloadStage.FETCHING_FILES)
                }
                // The source URL comes from the final request after redirects. An ETag or
                // Last-Modified the response omits keeps the draft's earlier value.
                val downloadedDraft = draft.copy(
                    remoteSourceUrl = response.request.url.toString(),
                    remoteEtag = response.header("ETag").orEmpty().ifBlank { draft.remoteEtag },
                    remoteLastModified = response.header("Last-Modified").orEmpty()
                        .ifBlank { draft.remoteLastModified }
                )
                customGameRepository.installDownloaded(
                    tempFile = partFile,
                    draft = downloadedDraft,
                    onProgress = { copied ->
                        showDownloadProgress(entity, copied, -1L, DownloadStage.FETCHING_FILES)
                    },
                    onPrepared = { stagePackage ->
                        showDownloadStage(entity, DownloadStage.STAGING_ASSETS)
                        stagePackage()
                        showDownloadStage(entity, DownloadStage.PATCHING_HTML)
                    },
                    onGenerating = {
                        showDownloadStage(entity, DownloadStage.GENERATING_ARTWORK)
                    }
                ).getOrThrow()
            }
            // The state row and folder are removed only after install succeeds; on failure the
            // error path runs instead.
            downloadStateDao.delete(entity.id)
            folder.deleteRecursively()
        }
        result.onFailure { error ->
            Log.e("SwiffDownload", "Custom download failed for ${entity.id}: ${error.message}", error)
            // A cancelled download fails too, but it gets no error row.
            if (entity.id !in cancelledDownloads) {
                downloadStateDao.upsert(
                    DownloadStateEntity(
                        gameId = entity.id,
                        status = "error",
                        fileUri = "",
                        bytesDownloaded = 0L,
                        totalBytes = 0L,
                        updatedAt = System.currentTimeMillis(),
                        message = error.message.orEmpty()
                    )
                )
            }
        }
    }

}
