package io.pelnoria.swiff.data.repository

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

class GameStorageRepository(
    private val context: Context,
    private val settingsRepository: SettingsRepository,
) {
    suspend fun writeGameDataMarker(gameId: String, dataId: Int): Unit = withContext(Dispatchers.IO) {
        val root = settingsRepository.settings.first().gamesLocationUri
        // Failures while writing the marker are ignored.
        runCatching {
            if (root.isBlank()) {
                val gameDir = File(File(context.filesDir, "games"), gameId)
                // The marker is written only into an existing game folder, never creating one.
                if (gameDir.isDirectory) File(gameDir, ".game-data-id").writeText(dataId.toString())
                return@runCatching
            }
            val tree = DocumentFile.fromTreeUri(context, Uri.parse(root)) ?: return@runCatching
            val gameDir = tree.findFile(gameId)?.takeIf { it.isDirectory } ?: return@runCatching
            val marker = gameDir.findFile(".game-data-id")
                ?: gameDir.createFile("text/plain", ".game-data-id") ?: return@runCatching
            // "wt" truncates, so writing id 7 over a marker holding 12 leaves "7", not "72".
            context.contentResolver.openOutputStream(marker.uri, "wt")?.use {
                it.write(dataId.toString().toByteArray())
            }
        }
    }

    suspend fun deleteDataPack(gameId: String, dataId: Int): Unit = withContext(Dispatchers.IO) {
        val root = settingsRepository.settings.first().gamesLocationUri
        if (root.isBlank()) {
            File(File(context.filesDir, "games"), gameId)
                .resolve(".data-packs").resolve(dataId.toString()).deleteRecursively()
        } else {
            DocumentFile.fromTreeUri(context, Uri.parse(root))?.findFile(gameId)
                ?.findFile(".data-packs")?.findFile(dataId.toString())?.delete()
        }
    }
    suspend fun storedPath(gamesPath: String, localPath: String): String =
        if (settingsRepository.settings.first().gamesLocationUri.isBlank()) localPath else gamesPath

    suspend fun replaceFolder(gameId: String, relativePath: String, source: File): String = withContext(Dispatchers.IO) {
        val root = settingsRepository.settings.first().gamesLocationUri
        // A blank location means app-private storage, so the source path is returned and nothing
        // is copied.
        if (root.isBlank()) return@withContext source.absolutePath
        val tree = DocumentFile.fromTreeUri(context, Uri.parse(root)) ?: error("Games folder is not available")
        var parent = tree.findFile(gameId)?.takeIf { it.isDirectory } ?: tree.createDirectory(gameId) ?: error("Could not create game folder")
        // Backslashes become slashes and empty segments are dropped, so "\a\\b\" yields ["a", "b"]
        // and the result is "gameId/a/b".
        val parts = relativePath.replace('\\', '/').trim('/').split('/').filter(String::isNotBlank)
        parts.dropLast(1).forEach { part ->
            parent = parent.findFile(part)?.takeIf { it.isDirectory } ?: parent.createDirectory(part) ?: error("Could not create game folder")
        }
        val leaf = parts.lastOrNull() ?: error("Content folder path is empty")
        // Any existing leaf is deleted and recreated, so the copy starts in an empty folder.
        parent.findFile(leaf)?.delete()
        parent = parent.createDirectory(leaf) ?: error("Could not create content folder")
        copyFolderToDocument(source, parent)
        // The source is removed only after the copy returns; if the copy throws, it stays.
        source.deleteRecursively()
        "$gameId/${parts.joinToString("/")}"
    }
}
