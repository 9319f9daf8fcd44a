package io.pelnoria.swiff.data.repository

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import io.pelnoria.swiff.data.local.dao.DownloadStateDao
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

// Manages game downloads, installation, and local storage.
class GameStorageRepository(
    private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val downloadStateDao: DownloadStateDao,
    private val libraryManifest: LibraryManifestRepository,
) {

    suspend fun cleanupIncompleteDownloads() = withContext(Dispatchers.IO) {
        File(context.filesDir, "downloads").deleteRecursively()
        downloadStateDao.unfinishedList().forEach { state ->
            File(File(context.filesDir, "games"), state.gameId).deleteRecursively()
            File(File(context.filesDir, "mounted-games"), state.gameId).deleteRecursively()
            val path = File(state.localPath)
            // A relative localPath names a document tree entry rather than a file, so it is
            // skipped here and removed by the tree lookup below.
            if (state.localPath.isNotBlank() && path.isAbsolute && path.exists()) {
                if (path.isDirectory) path.deleteRecursively() else path.delete()
            }
            settingsRepository.getSettings().first().gamesLocationUri
                .takeIf { it.isNotBlank() }?.let { treeUri ->
                    DocumentFile.fromTreeUri(context, Uri.parse(treeUri))
                        ?.findFile(state.gameId)
                        ?.delete()
                }
            // The row is deleted last, so if an earlier step throws, it stays unfinished and the
            // next cleanup retries it.
            downloadStateDao.delete(state.gameId)
        }
    }

    // Moves installed games from internal storage into the configured document tree.
    suspend fun reconcileConfiguredStorage(): Unit = withContext(Dispatchers.IO) {
        File(context.filesDir, "mounted-games").deleteRecursively()
        val treeUri = settingsRepository.getSettings().first().gamesLocationUri
        if (treeUri.isBlank()) return@withContext
        val treeRoot = DocumentFile.fromTreeUri(context, Uri.parse(treeUri)) ?: return@withContext
        downloadStateDao.installedList().forEach { state ->
            val internalGame = File(File(context.filesDir, "games"), state.gameId)
            if (!internalGame.isDirectory) return@forEach
            // Preparation failures are ignored; the playable check decides whether the game moves.
            runCatching { prepareFolderContent(internalGame) }
            if (!hasPlayableContent(internalGame)) return@forEach
            val document = treeRoot.findFile(state.gameId)?.takeIf { it.isDirectory }
                ?: treeRoot.createDirectory(state.gameId)
                ?: return@forEach
            // Old entries are removed first so files from an earlier copy cannot mix with this
            // one.
            document.listFiles().forEach { it.delete() }
            copyFolderToDocument(internalGame, document)
            internalGame.deleteRecursively()
            // The bare game id marks the game as stored under the tree root.
            downloadStateDao.upsert(
                state.copy(
                    localPath = state.gameId,
                ),
            )
        }
        libraryManifest.rebuild()
    }

}
