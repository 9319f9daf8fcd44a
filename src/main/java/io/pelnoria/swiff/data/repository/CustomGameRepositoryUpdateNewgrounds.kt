/*
 * Applies Newgrounds import data to a custom game, optionally replacing its SWF, then saves and
 * syncs it; exceptions become a failed Result.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.newgrounds.NewgroundsImportData
import java.io.File

internal suspend fun CustomGameRepository.updateNewgrounds(
    game: CustomGameEntity,
    data: NewgroundsImportData,
    replacement: File?,
    etag: String,
    lastModified: String,
): Result<CustomGameEntity> = runCatching {
    // Reuses the current SWF file if present, else the storage path for this game id.
    val swfFile = File(game.localSwfPath).takeIf(File::isFile) ?: gameStorageRepository.customFile(game.id, "swf")
    swfFile.parentFile?.mkdirs()
    if (replacement != null) {
        // An invalid replacement aborts before the existing SWF is touched.
        check(replacement.isValidSwf()) { "Newgrounds returned an invalid SWF" }
        val parent = requireNotNull(swfFile.parentFile) { "Custom game folder is unavailable" }
        // Stage the new SWF next to the old one; fall back to copying when the rename fails.
        val tmp = parent.resolve("${swfFile.name}.tmp")
        replacement.copyTo(tmp, overwrite = true)
        // On rename failure the temp file is copied over then deleted; a failed copy aborts.
        if (!tmp.renameTo(swfFile)) {
            runCatching {
                tmp.copyTo(swfFile, overwrite = true)
                tmp.delete()
            }.getOrElse { error("Could not replace custom SWF") }
        }
    }
    val logo = File(data.metadata.logoUrl)
    // Only an existing local logo file is copied; one without extension, e.g. "logo", becomes
    // "<id>.png".
    val coverPath = if (logo.isFile) {
        context.filesDir.resolve("custom-covers")
            .resolve("${game.id}.${logo.extension.ifBlank { "png" }}")
            .also { it.parentFile?.mkdirs() }
            .also { logo.copyTo(it, overwrite = true) }
            .absolutePath
    } else {
        game.coverPath
    }
    // A blank title keeps the old one; sha256 reflects the SWF after any replacement.
    val updated = game.copy(
        title = data.metadata.title.ifBlank { game.title },
        developer = data.metadata.developer,
        description = data.metadata.description,
        localSwfPath = gameStorageRepository.storedPath(game.id, swfFile.absolutePath),
        coverPath = coverPath,
        sha256 = swfFile.sha256(),
        sourceUrl = data.metadata.source,
        remoteSwfUrl = data.embed.swfUrl,
        remoteEtag = etag,
        remoteLastModified = lastModified,
    )
    // Saved before syncing, so a later sync failure returns failure with the database already
    // updated.
    customGameDao.upsert(updated)
    gameStorageRepository.syncCustomToStorage(updated.id, swfFile)
    newgroundsRepository.cacheImport(updated.id, data)
    frontendSyncRepository.syncGame(updated).getOrThrow()
    updated
}
