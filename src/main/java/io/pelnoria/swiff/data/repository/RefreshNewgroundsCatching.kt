/*
 * Refreshes a custom game imported from a Newgrounds portal page by inspecting the portal again
 * and downloading its content only when the local copy is missing or invalid, or the embed URL
 * changed. HTML5 games are downloaded into a per-game cache folder and moved into the official
 * folder. They are then saved to the database, synced to storage, cached as an import and synced
 * to the frontend, in that order. SWF games go through a temp file handed to updateNewgrounds. Any
 * thrown error becomes a failed Result, and the boolean in CustomNewgroundsRefresh reports whether
 * content was replaced.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.runtime.Html5PackageDownloader
import io.pelnoria.swiff.data.runtime.LocalContentRoot
import io.pelnoria.swiff.data.runtime.hasCurrentHtml5Package
import java.io.File
import okhttp3.Request

suspend fun CustomGameRepository.refreshNewgroundsCatching(entity: CustomGameEntity): Result<CustomNewgroundsRefresh> = runCatching {
    // A blank portalId fails the Result here through check's exception, before any network call.
    check(entity.portalId.isNotBlank()) { "This is not a Newgrounds custom game" }
    val data = newgroundsRepository.inspectPortal(entity.id, entity.portalId).getOrThrow()
    val localSwf = File(entity.localSwfPath)
    if (entity.platform == "HTML5") {
        // No download is needed only when the entry file exists, the stored URL matches the embed
        // URL and the package is current; only the import cache is refreshed.
        if (localSwf.resolve(entity.entryPath).isFile && entity.remoteSwfUrl == data.embed.swfUrl && LocalContentRoot(localSwf).hasCurrentHtml5Package()) {
            newgroundsRepository.cacheImport(entity.id, data)
            return@runCatching CustomNewgroundsRefresh(entity, data.embed, false)
        }
        val tempRoot = context.cacheDir.resolve("newgrounds-html5-${entity.id}")
        return@runCatching try {
            val root = Html5PackageDownloader(httpClient).download(data.embed.launchUrl, tempRoot, "https://www.newgrounds.com/portal/view/${entity.portalId}")
            // The entry path is stored relative to the temp root so it still resolves after the
            // folder moves; a root of tempRoot/build gives "build".
            val entryPath = root.canonicalFile.relativeTo(tempRoot.canonicalFile).path
            val destination = gameStorageRepository.officialFolder(entity.id, false)
            destination.deleteRecursively()
            // A rename can fail, for example across filesystems, so a recursive copy is tried
            // before giving up.
            if (!tempRoot.renameTo(destination) && !tempRoot.copyRecursively(destination, overwrite = true)) {
                error("Could not replace HTML5 content")
            }
            val updated = entity.copy(
                title = data.metadata.title.ifBlank { entity.title },
                developer = data.metadata.developer,
                description = data.metadata.description,
                localSwfPath = gameStorageRepository.storedPath(entity.id, destination.absolutePath),
                remoteSwfUrl = data.embed.swfUrl,
                entryPath = entryPath,
            )
            customGameDao.upsert(updated)
            gameStorageRepository.syncOfficialToStorage(updated.id, destination)
            newgroundsRepository.cacheImport(updated.id, data)
            frontendSyncRepository.syncGame(updated).getOrThrow()
            CustomNewgroundsRefresh(updated, data.embed, true)
        } finally {
            // Runs on success and failure; after a successful rename the temp folder no longer
            // exists.
            tempRoot.deleteRecursively()
        }
    }
    if (localSwf.isValidSwf() && entity.remoteSwfUrl == data.embed.swfUrl) {
        newgroundsRepository.cacheImport(entity.id, data)
        return@runCatching CustomNewgroundsRefresh(entity, data.embed, false)
    }
    val request = Request.Builder().url(data.embed.swfUrl).header("User-Agent", "Mozilla/5.0").build()
    val temp = File.createTempFile("newgrounds-custom-", ".swf", context.cacheDir)
    try {
        httpClient.newCall(request).execute().use { response ->
            check(response.isSuccessful) { "Newgrounds SWF returned ${response.code}" }
            response.body.byteStream().use { input -> temp.outputStream().use { output -> input.copyTo(output) } }
            check(temp.isValidSwf()) { "Newgrounds returned an invalid SWF" }
            // Missing or blank headers keep the previously stored ETag and Last-Modified values.
            val etag = response.header("ETag").orEmpty().ifBlank { entity.remoteEtag }
            val lastModified = response.header("Last-Modified").orEmpty().ifBlank { entity.remoteLastModified }
            val updated = updateNewgrounds(entity, data, temp, etag, lastModified).getOrThrow()
            return@runCatching CustomNewgroundsRefresh(updated, data.embed, true)
        }
    } finally { temp.delete() }
}
