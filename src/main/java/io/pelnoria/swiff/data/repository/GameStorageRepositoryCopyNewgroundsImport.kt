/*
 * Copies a custom game's imported Newgrounds content into the overrides area of an official game's
 * storage. The content is first staged in a per-game temporary folder under filesDir, which is
 * wiped before use and again in the finally block. HTML5 games are copied file by file, while any
 * other platform is handled as a single SWF checked by its header. A blank games location URI
 * sends output to officialFolder with a .mounted-ready marker; otherwise replaceFolder and
 * storeFile write it. A .url file saved beside the content records its URL.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import java.io.File
import kotlinx.coroutines.flow.first

internal suspend fun GameStorageRepository.copyNewgroundsImport(
    game: CustomGameEntity,
    officialId: String,
    portalId: String,
): AdoptedNewgroundsContent {
    // Keeps only letters, digits, '-' and '_', so "ab/../12" becomes "ab12"; the result is
    // embedded in folder and file names below, and an ID keeping none of these characters fails
    // here.
    val safePortalId = portalId.filter { it.isLetterOrDigit() || it == '-' || it == '_' }
    if (safePortalId.isBlank()) {
        error("Newgrounds portal ID is invalid")
    }

    val root = contentRoot(game.id, game.localSwfPath)
    val tempRoot = File(context.filesDir, "downloads/merge").resolve(game.id)
    tempRoot.deleteRecursively()
    tempRoot.mkdirs()
    // remoteSwfUrl is preferred, and sourceUrl is used only when it is blank.
    val sourceUrl = game.remoteSwfUrl.ifBlank { game.sourceUrl }
    return try {
        if (game.platform.equals("HTML5", ignoreCase = true)) {
            root.files().forEach { entry ->
                val target = tempRoot.resolve(entry.relativePath).canonicalFile
                // Reject entries whose relative path escapes the staging folder
                if (!target.path.startsWith(tempRoot.canonicalPath + File.separator)) error("Invalid imported game path")
                target.parentFile?.mkdirs()
                entry.open().use { input -> target.outputStream().use { output -> input.copyTo(output, 65536) } }
            }
            // The first .html or .htm file found walking top-down satisfies the check, whatever
            // its name or folder.
            val indexFile = tempRoot.walkTopDown().firstOrNull { it.isFile && (it.extension.equals("html", true) || it.extension.equals("htm", true)) }
            check(indexFile != null) { "Imported HTML5 content is incomplete" }
            val relativeFolder = "overrides/newgrounds-$safePortalId-html5"
            val settings = settingsRepository.settings.first()
            if (settings.gamesLocationUri.isBlank()) {
                val targetFolder = officialFolder(officialId).resolve(relativeFolder)
                // Clearing the folder first keeps files from an earlier import from mixing with
                // the new ones.
                targetFolder.deleteRecursively()
                tempRoot.copyRecursively(targetFolder, overwrite = true)
                targetFolder.parentFile?.resolve("newgrounds-$safePortalId-html5.url")?.writeText(sourceUrl)
                officialFolder(officialId).resolve(".mounted-ready").writeText("ready")
            } else {
                replaceFolder(officialId, relativeFolder, tempRoot)
                // storeFile takes a File as its source, so the URL is first written to a file in
                // cacheDir.
                val marker = context.cacheDir.resolve("newgrounds-$safePortalId-html5.url")
                marker.writeText(sourceUrl)
                storeFile(officialId, "overrides/${marker.name}", marker)
            }
        } else {
            // Prefers the entry named like localSwfPath's file name and falls back to the first
            // entry with a swf extension.
            val sourceEntry = root.resolve(File(game.localSwfPath).name) ?: root.files().firstOrNull { it.extension == "swf" }
            ?: error("Imported SWF is missing")
            val target = tempRoot.resolve("newgrounds-$safePortalId.swf")
            sourceEntry.open().use { input -> target.outputStream().use { output -> input.copyTo(output, 65536) } }
            val signature = target.inputStream().use { stream ->
                val bytes = ByteArray(3)
                // A copied file shorter than three bytes fails this check before the signature
                // test.
                check(stream.read(bytes) == bytes.size)
                bytes.decodeToString()
            }
            // SWF header magic: uncompressed, zlib-compressed or LZMA-compressed
            check(signature == "FWS" || signature == "CWS" || signature == "ZWS") { "Imported SWF is invalid" }
            val relativePath = "overrides/${target.name}"
            val settings = settingsRepository.settings.first()
            if (settings.gamesLocationUri.isBlank()) {
                val targetFile = officialFolder(officialId).resolve(relativePath)
                targetFile.parentFile?.mkdirs()
                target.copyTo(targetFile, overwrite = true)
                targetFile.parentFile?.resolve("newgrounds-$safePortalId.url")?.writeText(sourceUrl)
                officialFolder(officialId).resolve(".mounted-ready").writeText("ready")
            } else {
                storeFile(officialId, relativePath, target)
                val marker = context.cacheDir.resolve("newgrounds-$safePortalId.url")
                marker.writeText(sourceUrl)
                storeFile(officialId, "overrides/${marker.name}", marker)
            }
        }
        // Sums every file in the source root, not just what was copied, so a SWF import also
        // counts any other files there.
        val totalBytes = root.files().sumOf { it.length }
        val settings = settingsRepository.settings.first()
        AdoptedNewgroundsContent(
            if (settings.gamesLocationUri.isBlank()) officialFolder(officialId).absolutePath else officialId,
            totalBytes,
        )
    } finally {
        tempRoot.deleteRecursively()
    }
}
