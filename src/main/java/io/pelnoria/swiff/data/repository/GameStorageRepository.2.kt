package io.pelnoria.swiff.data.repository

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

class GameStorageRepository(
    private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val libraryManifest: LibraryManifestRepository,
) {

    suspend fun customFile(
        customId: String,
        extension: String,
    ): File = withContext(Dispatchers.IO) {
        val settings = settingsRepository.settings.first()

        if (settings.gamesLocationUri.isBlank()) {
            val folder = File(context.filesDir, "custom")
            folder.mkdirs()
            return@withContext File(folder, "$customId.$extension")
        }

        val tree = DocumentFile.fromTreeUri(context, Uri.parse(settings.gamesLocationUri))
            ?: error("Games folder is not available")

        val folder = tree.findFile(customId)
            ?.takeIf { it.isDirectory }
            ?: tree.createDirectory(customId)

        if (folder == null) {
            error("Could not create custom game folder")
        }

        // Even with a games folder set, the returned file is local, under
        // downloads/prepared/<customId>; the tree folder is only made to exist.
        val preparedFolder = File(context.filesDir, "downloads")
            .resolve("prepared")
            .resolve(customId)
        preparedFolder.mkdirs()
        File(preparedFolder, "$customId.$extension")
    }

    suspend fun syncOfficialToStorage(
        gameId: String,
        localFolder: File,
        onProgress: suspend (copiedBytes: Long, totalBytes: Long) -> Unit = { _, _ -> },
    ): Unit = withContext(Dispatchers.IO) {
        val settings = settingsRepository.settings.first()
        if (settings.gamesLocationUri.isBlank()) {
            // Without a games folder, files stay in place and the marker goes into localFolder.
            localFolder.resolve(".mounted-ready").writeText("ready")
            return@withContext
        }

        val tree = DocumentFile.fromTreeUri(context, Uri.parse(settings.gamesLocationUri))
            ?: error("Games folder is not available")

        val gameFolder = tree.findFile(gameId)
            ?.takeIf { it.isDirectory }
            ?: tree.createDirectory(gameId)
            ?: error("Could not create game folder")

        // Only direct children of the game folder are deleted, so an earlier copy's files do not
        // linger beside the new ones.
        gameFolder.listFiles().forEach { file -> file.delete() }
        val totalBytes = localFolder.walkTopDown()
            .filter { file -> file.isFile && file.name != ".mounted-ready" }
            .sumOf { file -> file.length() }
        var copiedBytes = 0L
        var emittedBytes = 0L
        onProgress(0L, totalBytes)

        copyFolderToDocument(
            localFolder,
            gameFolder,
            { byteCount ->
                copiedBytes += byteCount
                // Reports at most once per MiB copied (1048576 bytes), except that an empty game
                // reports every chunk.
                if (totalBytes == 0L || copiedBytes - emittedBytes >= 1024L * 1024L) {
                    emittedBytes = copiedBytes
                    onProgress(copiedBytes, totalBytes)
                }
            },
        )

        // The marker is written after all data, so its presence means the copy finished.
        val readyFile = gameFolder.createFile("text/plain", ".mounted-ready")
            ?: error("Could not finalize game storage")
        context.contentResolver.openOutputStream(readyFile.uri, "wt")
            .use { output -> requireNotNull(output).write("ready".toByteArray()) }

        // Make sure the final progress report reaches the total.
        if (emittedBytes != totalBytes) {
            onProgress(totalBytes, totalBytes)
        }

        // The local copy is removed only after the marker exists; any earlier error throws and
        // keeps it.
        localFolder.deleteRecursively()
        libraryManifest.record(gameId, totalBytes)
    }

}
