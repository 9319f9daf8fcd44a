package io.pelnoria.swiff.data.repository

import android.content.Context
import android.util.Log
import io.pelnoria.swiff.data.local.dao.DownloadStateDao
import io.pelnoria.swiff.data.local.dao.GameDataDao
import io.pelnoria.swiff.data.local.entity.DownloadStateEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.remote.FlashpointApiClient
import io.pelnoria.swiff.data.remote.FlashpointContentUrls
import io.pelnoria.swiff.data.runtime.GamePackageExtractor
import io.pelnoria.swiff.domain.baseGameDataId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okio.buffer
import okio.sink
import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class DownloadRepository(
    private val context: Context,
    private val gameDataDao: GameDataDao,
    private val downloadStateDao: DownloadStateDao,
    private val apiClient: FlashpointApiClient,
    private val frontendSyncRepository: FrontendSyncRepository,
    private val gameStorageRepository: GameStorageRepository,
    private val scope: CoroutineScope,
) {
    private val extractor = GamePackageExtractor()
    private val cancelledDownloads: ConcurrentHashMap.KeySetView<String, Boolean> = ConcurrentHashMap.newKeySet()

    private suspend fun performFlashpointDownload(game: GameEntity): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // Both folders are wiped first so files from an earlier install or a partial download
            // cannot survive into this one.
            val downloadDir = context.filesDir.resolve("downloads").resolve(game.id).apply {
                deleteRecursively()
                mkdirs()
            }
            val destination = gameStorageRepository.officialFolder(game.id, false).apply {
                deleteRecursively()
                mkdirs()
            }
            val launchPath = FlashpointContentUrls.relativePath(game.launchCommand)
            // Examples: "dir/Main.SWF" gives "swf", while a path with no dot, with a six-letter
            // suffix, or with a null launchPath gives "bin".
            val fileExtension = launchPath?.substringAfterLast('.', "bin")
                ?.lowercase(Locale.ROOT)
                ?.takeIf { it.length in 2..5 && it.all(Char::isLetterOrDigit) }
                ?: "bin"
            // Data Pack mirrors write to this same package.gamezip. Each attempt reopens the file
            // with sink(), which truncates it, so bytes from an earlier attempt never mix in.
            val officialDownload = OfficialDownload(apiClient.gameZipRequest(game.id), File(downloadDir, "package.gamezip"))
            val gameData = gameDataDao.forGame(game.id)
            val dataPackDownloads = baseGameDataId(null, game.activeDataId, gameData)
                ?.let { dataPackId -> gameData.firstOrNull { it.id == dataPackId } }
                ?.let { dataPack ->
                    apiClient.dataPackMirrorRequests(game.id, dataPack.dateAdded).map { request ->
                        OfficialDownload(request, File(downloadDir, "package.gamezip"), dataPack = dataPack)
                    }
                }
                .orEmpty()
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
            // any() tries candidates in order and stops at the first that returns true. Each
            // rejected candidate adds one entry to errors and deletes its file, so a later
            // candidate starts clean.
            val success = orderedDownloads.any { download ->
                val request = download.request
                val file = download.file
                val packDefinition = download.dataPack
                Log.d("SwiffDownload", "Downloading ${game.id} from ${request.url}")
                downloadStateDao.upsert(
                    DownloadStateEntity(
                        gameId = game.id,
                        status = "downloading",
                        downloadPath = file.absolutePath,
                        downloadedBytes = 0L,
                        totalBytes = 0L,
                        updatedAtEpochMillis = System.currentTimeMillis(),
                        lastError = "",
                    ),
                )
                // Progress resets to zero for every candidate, including retries after a rejected
                // one.
                showDownloadProgress(game, 0L, 0L)
                executeWithRetry(game.id, request).use { response ->
                    if (!response.isSuccessful) {
                        errors += "${request.url} returned ${response.code}"
                        file.delete()
                        return@any false
                    }
                    val body = response.body
                    // This is -1 when the server sends no length, and the value is stored and
                    // shown as is.
                    val totalBytes = body.contentLength()
                    var downloadedBytes = 0L
                    file.sink().buffer().use { sink ->
                        val source = body.source()
                        while (true) {
                            val read = source.read(sink.buffer, 8L * 1024L)
                            if (read == -1L) break
                            downloadedBytes += read
                            // Each chunk is flushed to disk before the progress row is written.
                            // The stored byte count therefore never runs ahead of the file.
                            sink.emit()
                            downloadStateDao.upsert(
                                DownloadStateEntity(
                                    gameId = game.id,
                                    status = "downloading",
                                    downloadPath = file.absolutePath,
                                    downloadedBytes = downloadedBytes,
                                    totalBytes = totalBytes,
                                    updatedAtEpochMillis = System.currentTimeMillis(),
                                    lastError = "",
                                ),
                            )
                            showDownloadProgress(game, downloadedBytes, totalBytes)
                        }
                    }
                    // Downloads are hash-checked only when a Data Pack with a non-blank sha256 is
                    // present. Media and game ZIP downloads skip this check.
                    if (packDefinition != null && packDefinition.sha256.isNotBlank()) {
                        val actualSha256 = sha256Hex(file)
                        if (!actualSha256.equals(packDefinition.sha256, ignoreCase = true)) {
                            errors += "${request.url} did not return Data Pack ${packDefinition.id}"
                            file.delete()
                            return@any false
                        }
                    }
                    if (file.extension.equals("swf", ignoreCase = true) && !isValidSwf(file)) {
                        errors += "${request.url} did not return a valid SWF"
                        file.delete()
                        return@any false
                    }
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
                            // response.request is the last request after OkHttp follows redirects.
                            // Only its last segment that contains a dot counts as a file name.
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
                        val target = destination.resolve(relativePath).canonicalFile
                        // Keep copied content inside the game's folder.
                        check(target.path.startsWith(destination.canonicalPath + File.separator)) {
                            "Invalid content path for ${game.id}"
                        }
                        target.parentFile?.mkdirs()
                        file.copyTo(target, overwrite = true)
                    }
                    (packDefinition?.id ?: game.activeDataId)?.let {
                        // The pack id wins over activeDataId, and no marker file is written when
                        // both are null.
                        destination.resolve(".game-data-id").writeText(it.toString())
                    }
                    showDownloadStage(game, DownloadStage.COPYING)
                    gameStorageRepository.syncOfficialToStorage(game.id, destination) { copied, total ->
                        showDownloadProgress(game, copied, total, DownloadStage.COPYING)
                    }
                    // The staging folder is removed only after a successful install.
                    downloadDir.deleteRecursively()
                    Log.d("SwiffDownload", "Installed ${game.id} bytes=$downloadedBytes path=${destination.absolutePath}")
                    installedBytes = downloadedBytes
                    installedTotalBytes = totalBytes
                    return@any true
                }
            }
            if (!success) {
                // error() throws, so runCatching turns it into a failure and onFailure records the
                // joined messages.
                error(errors.joinToString("; ").ifBlank { "No downloadable package was found for this game" })
            }

            showDownloadStage(game, DownloadStage.FINALIZING)
            frontendSyncRepository.syncGame(game)
            downloadStateDao.upsert(
                requireNotNull(downloadStateDao.find(game.id)).copy(
                    status = "installed",
                    downloadPath = gameStorageRepository.storedPath(game.id, destination.absolutePath),
                    downloadedBytes = installedBytes,
                    totalBytes = installedTotalBytes,
                    updatedAtEpochMillis = System.currentTimeMillis(),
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
                        downloadPath = "",
                        downloadedBytes = 0L,
                        totalBytes = 0L,
                        updatedAtEpochMillis = System.currentTimeMillis(),
                        lastError = error.message.orEmpty(),
                    ),
                )
            }
        }
    }
}
