package io.pelnoria.swiff.data.repository

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Stores game files into the user's chosen games folder, mirrors and copies
 * folder trees between document storage and local storage, checks for playable
 * content, and maps file extensions to MIME types.
 */
class GameStorageRepository(
    private val context: Context,
    private val settingsRepository: SettingsRepository,
) {
    suspend fun storeFile(gameId: String, relativePath: String, source: File): String? = withContext(Dispatchers.IO) {
        val gamesUri = settingsRepository.settings.first().gamesLocationUri
        // A blank games location means no folder was chosen, so the file stays where it is and its
        // absolute path is returned without copying.
        if (gamesUri.isBlank()) return@withContext source.absolutePath
        val root = DocumentFile.fromTreeUri(context, Uri.parse(gamesUri))
            ?: return@withContext error("Games folder is not available")
        val gameFolder = root.findFile(gameId)
            ?.takeIf { it.isDirectory }
            ?: root.createDirectory(gameId)
            ?: return@withContext error("Could not create game folder")
        var target = gameFolder
        // Backslashes become slashes and empty parts are dropped, e.g. "a\\b//c.swf" gives [a, b,
        // c.swf].
        val segments = relativePath.replace('\\', '/').trim('/').split('/').filter { it.isNotBlank() }
        segments.dropLast(1).forEach { folder ->
            target = target.findFile(folder)
                ?.takeIf { it.isDirectory }
                ?: target.createDirectory(folder)
                ?: return@withContext error("Could not create game folder")
        }
        val name = segments.lastOrNull() ?: return@withContext error("Content file path is empty")
        // An existing file is removed first so the new document gets exactly this name.
        target.findFile(name)?.delete()
        val document = target.createFile(mimeFor(source.extension), name)
            ?: return@withContext error("Could not create content file")
        // "wt" truncates, so no bytes from an older document remain.
        context.contentResolver.openOutputStream(document.uri, "wt").use { output ->
            source.inputStream().use { input -> input.copyTo(requireNotNull(output), 65536) }
        }
        // The source is deleted only after the copy finishes; if the copy throws, it is kept.
        source.delete()
        "$gameId/" + segments.joinToString("/")
    }

    private fun mirrorToLocal(source: DocumentFile, target: File): File {
        // Wiping the target first keeps files removed from the source from lingering in the
        // mirror.
        target.deleteRecursively()
        target.mkdirs()
        copyDocumentFolder(source, target)
        return target
    }

    /**
     * A game folder is playable when it has the ready marker or contains an
     * SWF or HTML file outside the overrides folder.
     */
    private fun hasPlayableContent(folder: File): Boolean {
        // The marker skips the full tree walk.
        if (folder.resolve(".mounted-ready").isFile) return true
        return folder.walkTopDown().any {
            it.isFile && (
                it.extension.equals("swf", true) ||
                    it.extension.equals("html", true) ||
                    it.extension.equals("htm", true)
                ) &&
                !it.relativeTo(folder).path.replace('\\', '/').startsWith("overrides/")
        }
    }

    private fun copyDocumentFolder(source: DocumentFile, targetFolder: DocumentFile) {
        source.listFiles().forEach { child ->
            if (child.isDirectory) {
                val folderName = child.name.orEmpty()
                val existing = targetFolder.findFile(folderName)?.takeIf { it.isDirectory }
                // Existing folders are merged into; if creation fails, that subtree is skipped.
                val target = existing ?: targetFolder.createDirectory(child.name.orEmpty())
                if (target != null) copyDocumentFolder(child, target)
            } else if (child.isFile) {
                val name = child.name.orEmpty()
                targetFolder.findFile(name)?.delete()
                // A name with no dot gives an empty extension, which maps to octet-stream.
                val target = targetFolder.createFile(mimeFor(name.substringAfterLast('.', "")), name)
                if (target != null) {
                    context.contentResolver.openInputStream(child.uri).use { input ->
                        context.contentResolver.openOutputStream(target.uri, "wt").use { output ->
                            requireNotNull(input).copyTo(requireNotNull(output), 65536)
                        }
                    }
                }
            }
        }
    }

    private fun copyDocumentFolder(source: DocumentFile, targetFolder: File) {
        source.listFiles().forEach { child ->
            val name = child.name.orEmpty()
            if (child.isDirectory) {
                val folder = targetFolder.resolve(name)
                folder.mkdirs()
                copyDocumentFolder(child, folder)
            } else if (child.isFile) {
                context.contentResolver.openInputStream(child.uri).use { input ->
                    targetFolder.resolve(name).outputStream().use { output ->
                        requireNotNull(input).copyTo(output, 65536)
                    }
                }
            }
        }
    }

    /**
     * Locale.ROOT makes "SWF" match "swf" in every locale.
     */
    private fun mimeFor(extension: String): String = when (extension.lowercase(Locale.ROOT)) {
        "swf" -> "application/x-shockwave-flash"
        "gamezip", "zip" -> "application/zip"
        else -> "application/octet-stream"
    }

}
