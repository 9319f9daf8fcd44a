/*
 * Copies a local game file into a user-chosen document-tree folder. The suspend overload takes the
 * folder URI from one settings snapshot and returns false when it is blank; the other overload
 * then writes the file. Any failure after the source check is logged and turned into false rather
 * than thrown.
 */
package io.pelnoria.swiff.data.repository

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import java.io.File
import kotlinx.coroutines.flow.first

/** Copies game files into the shared games folder chosen in settings. */
class SharedGamesFolder(
    private val context: Context,
    private val settingsRepository: SettingsRepository,
) {
    /** Returns false when no shared folder is set or the copy fails. */
    suspend fun copy(name: String, source: File): Boolean {
        val uri = settingsRepository.settings.first().gamesLocationUri
        if (uri.isBlank()) return false
        return copy(Uri.parse(uri), name, source)
    }

    fun copy(uri: Uri, name: String, source: File): Boolean {
        if (!source.isFile) return false
        // The early returns inside runCatching leave copy directly with false; only thrown errors
        // reach getOrElse and get logged.
        return runCatching {
            val folder = DocumentFile.fromTreeUri(context, uri) ?: return false
            if (!folder.exists() || !folder.canWrite()) return false
            // Example: name " a/b " with source x.zip gives "a_b.zip"; a source without an
            // extension gets ".swf", and a name that is empty after cleanup becomes "game".
            val fileName = "${safeFileName(name)}.${source.extension.ifBlank { "swf" }}"
            folder.findFile(fileName)?.delete()
            val target = folder.createFile(mimeFor(source.extension), fileName) ?: return false
            context.contentResolver.openOutputStream(target.uri, "wt").use { output ->
                source.inputStream().use { input -> input.copyTo(requireNotNull(output)) }
            }
            true
        }.getOrElse {
            Log.e("SwiffDownload", "Could not copy ${source.name} to shared games folder: ${it.message}", it)
            false
        }
    }

    private fun safeFileName(name: String): String = name.trim()
        .replace(Regex("[\\\\/:*?\"<>|\\u0000-\\u001F]"), "_")
        .trim('.')
        .ifBlank { "game" }

    private fun mimeFor(extension: String): String = when (extension.lowercase()) {
        "swf" -> "application/x-shockwave-flash"
        "gamezip", "zip" -> "application/zip"
        else -> "application/octet-stream"
    }
}
