/*
 * Decides whether an installed game's Newgrounds content is stale and, if it is, downloads it
 * again, returning true only when new content was stored. It checks that the game is installed,
 * looks up the portal id and its embed, and then compares a stored URL marker with the embed's
 * current URL. Plain directory storage is checked and written in place, but a SafContentRoot is
 * updated through a staging folder and gameStorageRepository. Any thrown error becomes a failed
 * Result.
 */
package io.pelnoria.swiff.data.runtime

import io.pelnoria.swiff.data.local.entity.DownloadStateEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RuntimeRepository.checkNewgroundsUpdate(
    game: GameEntity,
    download: DownloadStateEntity?
): Result<Boolean> = withContext(Dispatchers.IO) { runCatching {
    if (download == null || download.status != "installed") {
        error("This game is not installed yet")
    }
    val newgrounds = newgroundsRepository
        ?: error("No Newgrounds portal URL")
    val portal = newgrounds.portalId(game.source)
        ?: error("No Newgrounds portal URL")
    val embed = newgrounds.resolveAndCacheResult(game).getOrThrow()
    val root = gameStorageRepository.contentRoot(game.id, download.localPath)
    // File-name-safe key for the portal id, falling back to a short hash
    val key = portal.filter { it.isLetterOrDigit() || it == '-' || it == '_' }.ifBlank {
        sha256(portal.toByteArray()).take(12)
    }
    val html5 = embed.contentType == "HTML5"
    val suffix = if (html5) "-html5" else ""
    if (root !is SafContentRoot) {
        // If localPath is not a directory, the game's folder under filesDir/games is used.
        val stored = File(download.localPath).takeIf(File::isDirectory)
            ?: context.filesDir.resolve("games").resolve(game.id)
        val overrides = stored.resolve("overrides")
        val contentTarget = overrides.resolve(if (html5) "newgrounds-$key-html5" else "newgrounds-$key.swf")
        val urlTarget = overrides.resolve(if (html5) "newgrounds-$key-html5.url" else "newgrounds-$key.url")
        // HTML5 content counts as present if any .html or .htm file exists anywhere under its
        // folder.
        val currentContentValid = if (html5) {
            contentTarget.walkTopDown().any { it.isFile && (it.extension.equals("html", true) || it.extension.equals("htm", true)) }
        } else {
            isValidSwf(contentTarget)
        }
        // Content is current only if it is valid and the marker matches the embed URL, so the
        // result is false and nothing is downloaded.
        if (currentContentValid && readTextOrBlank(urlTarget) == embed.swfUrl) return@runCatching false
        if (html5) {
            val entry = downloadNewgroundsHtml(stored, portal, embed, overwrite = true)
            if (!entry.isFile) error("Could not download the Newgrounds HTML5 game")
        } else {
            val result = downloadNewgroundsSwf(stored, portal, embed.swfUrl, overwrite = true)
            val target = result.first
            if (target == null || !isValidSwf(target)) error("Could not download the Newgrounds SWF")
        }
        return@runCatching true
    }
    // A missing or unreadable marker yields an empty string, so this path never checks the content
    // files themselves.
    val marker = root.resolve("overrides/newgrounds-$key$suffix.url")
    val current = marker?.open?.invoke()?.bufferedReader()?.use { it.readText() }.orEmpty()
    if (current == embed.swfUrl) return@runCatching false
    val temp = context.filesDir.resolve("downloads").resolve("prepared")
        .resolve("${game.id}-newgrounds-$key-update")
    // Clearing the staging folder first keeps files from an earlier failed run out of this update.
    temp.deleteRecursively()
    temp.mkdirs()
    try {
        if (html5) {
            val entry = downloadNewgroundsHtml(temp, portal, embed, overwrite = true)
            // Walks up from the entry file to the folder named for this key, and that whole folder
            // replaces the stored one.
            val replacement = generateSequence(entry.parentFile) { it.parentFile }
                .firstOrNull { it.name == "newgrounds-$key-html5" }
                ?: error("Could not prepare Newgrounds HTML5 content")
            gameStorageRepository.replaceFolder(game.id, "overrides/newgrounds-$key-html5", replacement)
        } else {
            val result = downloadNewgroundsSwf(temp, portal, embed.swfUrl, overwrite = true)
            val swf = result.first ?: error("Could not download the Newgrounds SWF")
            gameStorageRepository.storeFile(game.id, "overrides/newgrounds-$key.swf", swf)
        }
        val urlFile = temp.resolve("overrides").resolve("newgrounds-$key$suffix.url")
        // The marker is stored only if the download step wrote it.
        if (urlFile.isFile) gameStorageRepository.storeFile(game.id, "overrides/newgrounds-$key$suffix.url", urlFile)
    } finally {
        // Staging is removed whether storing succeeded or threw.
        temp.deleteRecursively()
    }
    true
} }
