/*
 * Confirms that a custom game's content is present in its storage folder and returns the record,
 * corrected where needed. Web games pass through unchanged. Scratch and HTML5 games get an entry
 * file chosen by fallback, while other games only need one file with a matching extension. Changed
 * records are upserted, and every error comes back as a failed Result.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.domain.CatalogPlatform

internal suspend fun CustomGameRepository.ensureReady(game: CustomGameEntity): Result<CustomGameEntity> = runCatching {
    var current = game
    // Web games have no local folder, so no lookup is done.
    if (current.platform.equals(CatalogPlatform.WEB.id, ignoreCase = true)) return@runCatching current

    val root = gameStorageRepository.contentRoot(current.id, current.localSwfPath)
    if (current.platform.equals(CatalogPlatform.SCRATCH.id, ignoreCase = true)) {
        // A blank entry path falls back to the default name; if that file is absent, the first
        // .sb3 or .sb2 that files() lists is used.
        val expectedEntry = current.entryPath.ifBlank { "project.sb3" }
        val entry = root.resolve(expectedEntry) ?: root.files().firstOrNull {
            it.extension == "sb3" || it.extension == "sb2"
        } ?: error("The Scratch project is missing from the games folder")
        val stored = gameStorageRepository.storedPath(current.id, current.localSwfPath)
        // The record is written only when something changed, so repeated calls leave the database
        // alone.
        if (stored != current.localSwfPath || entry.relativePath != current.entryPath) {
            current = current.copy(localSwfPath = stored, entryPath = entry.relativePath)
            customGameDao.upsert(current)
        }
        return@runCatching current
    }

    if (current.platform == "HTML5") {
        val expectedEntry = current.entryPath
        // The saved entry is preferred, then an index page, then any .html or .htm file.
        val entry = root.resolve(expectedEntry)
            ?: root.files().firstOrNull { it.name.equals("index.html", ignoreCase = true) || it.name.equals("index.htm", ignoreCase = true) }
            ?: root.files().firstOrNull { it.extension == "html" || it.extension == "htm" }
            ?: error("Custom HTML5 content is missing: ${current.entryPath}")
        val stored = gameStorageRepository.storedPath(current.id, current.localSwfPath)
        if (stored != current.localSwfPath || entry.relativePath != current.entryPath) {
            current = current.copy(localSwfPath = stored, entryPath = entry.relativePath)
            customGameDao.upsert(current)
        }
        return@runCatching current
    }

    // Every platform other than Shockwave reaching this point is checked for .swf files.
    val extensions = if (current.platform.equals(CatalogPlatform.SHOCKWAVE.id, ignoreCase = true)) {
        setOf("dcr", "dir", "dxr")
    } else {
        setOf("swf")
    }
    val hasContent = root.files().any { it.extension in extensions }
    if (!hasContent) error("Custom content is missing from the games folder")

    val stored = gameStorageRepository.storedPath(current.id, current.localSwfPath)
    // Only the storage path is compared, since this branch picks no entry file.
    if (stored != current.localSwfPath) {
        current = current.copy(localSwfPath = stored)
        customGameDao.upsert(current)
        // A failed sync fails the whole call
        frontendSyncRepository.syncGame(current).getOrThrow()
    }
    current
}
