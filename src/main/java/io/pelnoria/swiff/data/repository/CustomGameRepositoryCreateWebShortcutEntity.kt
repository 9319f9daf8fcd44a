/*
 * Adds a web page to the custom game library, wrapped in runCatching so any thrown error becomes a
 * failed Result. It rejects a URL already stored for the web platform, reads the page's details,
 * saves any page image as a cover file, then writes the game and its default metadata before
 * syncing.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.remote.WebPageInspector
import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.domain.CatalogPlatform
import java.util.Locale
import java.util.UUID
import kotlin.text.substringAfter
import kotlin.text.substringAfterLast
import kotlin.text.substringBefore

internal suspend fun CustomGameRepository.createWebShortcutEntity(url: String): Result<CustomGameEntity> = runCatching {
    val trimmedUrl = url.trim()
    val duplicate = customGameDao.all().any { item ->
        item.platform.equals(CatalogPlatform.WEB.id, ignoreCase = true) &&
            item.sourceUrl.equals(trimmedUrl, ignoreCase = true)
    }
    // Platform and URL both match ignoring case; check throws here.
    check(!duplicate) { "This web shortcut is already in the library" }

    val identifier = "${CustomGameRepository.CustomIdPrefix}${UUID.randomUUID()}"
    val inspector = WebPageInspector(httpClient)
    // Inspection errors are dropped, so an unreachable page still gives an entity titled by its
    // host.
    val pageDetails = runCatching { inspector.inspect(trimmedUrl) }.getOrNull()
    // The extension comes from the image URL: "a/Logo.PNG?v=2" gives "png", and an unknown or
    // missing one falls back to "png".
    val coverPath = pageDetails?.imageUrl
        ?.takeIf { it.isNotBlank() }
        ?.let { imageUrl ->
            inspector.download(imageUrl)?.let { bytes ->
                val extension = imageUrl.substringBefore('?').substringAfterLast('.', "")
                    .lowercase(Locale.ROOT)
                    .takeIf { it in setOf("png", "jpg", "jpeg", "webp", "gif", "ico", "bmp") }
                    ?: "png"
                val file = context.filesDir.resolve("custom-covers").resolve("$identifier.$extension")
                file.parentFile?.mkdirs()
                file.writeBytes(bytes)
                file.absolutePath
            }
        }
        .orEmpty()

    val host = trimmedUrl.substringAfter("://", trimmedUrl).substringBefore('/', trimmedUrl.substringAfter("://", trimmedUrl))
    val entity = CustomGameEntity(
        identifier,
        pageDetails?.title.orEmpty().ifBlank { host },
        host,
        pageDetails?.description.orEmpty(),
        "",
        coverPath,
        "",
        trimmedUrl,
        "",
        "",
        "",
        "",
        System.currentTimeMillis(),
        CatalogPlatform.WEB.id,
    )
    customGameDao.upsert(entity)
    customMetadataDao.upsert(defaultMetadata(entity))
    // A sync failure does not fail the result, since both rows are already written.
    frontendSyncRepository.syncGame(entity)
    entity
}
