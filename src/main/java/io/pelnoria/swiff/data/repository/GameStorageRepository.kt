package io.pelnoria.swiff.data.repository

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import io.pelnoria.swiff.data.local.dao.CustomGameDao
import io.pelnoria.swiff.data.local.dao.DownloadStateDao
import io.pelnoria.swiff.data.runtime.GamePackageExtractor
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

class GameStorageRepository(
    private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val downloadStateDao: DownloadStateDao,
    private val customGameDao: CustomGameDao,
    internal val libraryManifest: LibraryManifestRepository,
    private val extractor: GamePackageExtractor = GamePackageExtractor(),
) {
    // Recursively copies a folder into a document tree, reporting each chunk of copied bytes.
    // Files that fail to copy are skipped; the ".mounted-ready" marker is never copied.
    private suspend fun copyFolderToDocument(
        source: File,
        target: DocumentFile,
        onBytesCopied: suspend (Long) -> Unit,
    ) {
        // A null listing (unreadable or not a directory) is treated as empty.
        for (child in source.listFiles() ?: emptyArray()) {
            if (child.isDirectory) {
                // If the directory cannot be created, its whole subtree is skipped.
                val directory = target.createDirectory(child.name) ?: continue
                copyFolderToDocument(child, directory, onBytesCopied)
            } else if (child.isFile && child.name != ".mounted-ready") {
                // A failure here only skips this file, and its siblings are still copied.
                runCatching {
                    if (!child.isFile) return@runCatching
                    val document = target.createFile(mimeFor(child.extension), child.name)
                        ?: return@runCatching
                    // Mode "wt" truncates the target, so a file that already exists is overwritten
                    // rather than appended to.
                    context.contentResolver.openOutputStream(document.uri, "wt").use { output ->
                        FileInputStream(child).use { input ->
                            val out = requireNotNull(output)
                            val buffer = ByteArray(65536)
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                out.write(buffer, 0, read)
                                // Progress is reported per chunk right after it is written, at
                                // most 65536 bytes at a time.
                                onBytesCopied(read.toLong())
                            }
                        }
                    }
                }
            }
        }
    }

    suspend fun officialFolder(gameId: String, cloud: Boolean = true): File = withContext(Dispatchers.IO) {
        val settings = settingsRepository.settings.first()
        // A blank location keeps games in internal storage; otherwise they are staged under
        // downloads/prepared.
        val root = if (settings.gamesLocationUri.isBlank()) {
            context.filesDir.resolve("games").resolve(gameId)
        } else {
            context.filesDir.resolve("downloads").resolve("prepared").resolve(gameId)
        }
        root.mkdirs()
        root
    }
}
