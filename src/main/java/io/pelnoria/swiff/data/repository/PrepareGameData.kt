/*
 * Works out which local path a download state should use for a chosen Data Pack of a game,
 * downloading and extracting the pack when no usable copy exists. Without an installed directory,
 * the pack is kept in the storage repository under a per-game key. Otherwise it lives under the
 * installation's .data-packs folder, marked by a .game-data-id file. Archives and extraction
 * folders are temporary and are deleted in finally blocks.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.DownloadStateEntity
import io.pelnoria.swiff.data.local.entity.GameDataEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import java.io.File
import kotlin.io.deleteRecursively
import kotlin.io.extension
import kotlin.io.walkTopDown
import kotlin.io.writeText

internal suspend fun DownloadRepository.prepareGameDataBlock(
    installed: DownloadStateEntity,
    game: GameEntity,
    data: GameDataEntity,
): DownloadStateEntity {
    val installedRoot = File(installed.localPath)
    if (!installedRoot.isDirectory) {
        // No local installation: serve the Data Pack from the storage repository.
        val storageKey = "${game.id}/.data-packs/${data.id}"
        // An existing stored pack is reused only if its content root lists an swf, html or htm
        // file; any failure while resolving the root counts as absent.
        val marker = runCatching { gameStorageRepository.contentRoot(game.id, storageKey) }.getOrNull()
            ?.files()
            ?.any { it.extension == "swf" || it.extension == "html" || it.extension == "htm" } == true
        if (marker) return installed.copy(localPath = storageKey)
        // Download and extract in app-owned storage, then hand the finished tree to the storage repository.
        val preparedRoot = File(context.filesDir, "downloads/prepared/${game.id}-data-${data.id}")
        val archive = File(preparedRoot, "package.zip.part")
        val content = File(preparedRoot, "content")
        // Clearing leftovers from an earlier attempt means extraction starts in an empty content
        // directory.
        preparedRoot.deleteRecursively()
        content.mkdirs()
        return try {
            fetchDataPack(game.id, data, archive)
            extractor.extract(archive, content)
            installed.copy(localPath = gameStorageRepository.replaceFolder(game.id, ".data-packs/${data.id}", content))
        } finally { preparedRoot.deleteRecursively() }
    }
    check(installedRoot.isDirectory) { "Installed content is missing: ${installed.localPath}" }
    val identifier = File(installedRoot, ".game-data-id")
    val installedDataId = readTextOrNull(identifier)
    // A matching marker means the base installation already holds this data, so the state is
    // returned unchanged.
    if (installedDataId == data.id.toString()) {
        identifier.writeText(data.id.toString())
        return installed
    }
    // An unmarked base installation still has an official Data ID; adopt it without redownloading.
    if (installedDataId == null && game.activeDataId == data.id) {
        identifier.writeText(data.id.toString())
        return installed
    }

    val packageRoot = File(installedRoot, ".data-packs")
    val dataRoot = File(packageRoot, data.id.toString())
    // A pack folder is reused only when its marker matches and it holds an swf, html or htm file,
    // compared case-insensitively.
    if (readTextOrNull(File(dataRoot, ".game-data-id")) == data.id.toString() &&
        dataRoot.walkTopDown().any { it.isFile && (it.extension.equals("swf", true) || it.extension.equals("html", true) || it.extension.equals("htm", true)) }
    ) {
        return installed.copy(localPath = dataRoot.absolutePath)
    }
    packageRoot.mkdirs()
    val archive = File(packageRoot, "${data.id}.zip.part")
    val staging = File(packageRoot, "${data.id}.staging")

    // Removing any stale archive and staging folder keeps files from a failed earlier run out of
    // this extraction.
    archive.delete()
    staging.deleteRecursively()
    try {
        fetchDataPack(game.id, data, archive)
        extractor.extract(archive, staging)
        // The marker is written before the rename, so every pack folder installed here carries its
        // id.
        File(staging, ".game-data-id").writeText(data.id.toString())
        // The old pack folder is removed so staging can take its name; if renameTo returns false,
        // check throws.
        dataRoot.deleteRecursively()
        check(staging.renameTo(dataRoot)) { "Could not install Data Pack ${data.id}" }
        // Sync the installed official content to storage.
        gameStorageRepository.syncOfficialToStorage(game.id, installedRoot)
    } finally {
        archive.delete()
        staging.deleteRecursively()
    }
    return installed.copy(localPath = dataRoot.absolutePath)
}
