/*
 * Builds a RuntimeLaunch for a user-added game, choosing a branch by platform: web shortcut,
 * Scratch, HTML5, Shockwave, or SWF by default. Every branch except web shortcuts resolves its
 * entry in the content root and registers that root with RuntimeRequestHandler, so requests under
 * /games/<id>/ are served from it. Each branch then fills in the player URL, hash and save
 * namespace. The work runs on the IO dispatcher; failures are logged and returned as a failed
 * Result.
 */
package io.pelnoria.swiff.data.runtime

import android.util.Log
import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.newgrounds.NewgroundsEmbed
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.swfMovieHeader
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Platform checks ignore case, except HTML5, which must match "HTML5" exactly.
 */
suspend fun RuntimeRepository.prepareCustom(
    entity: CustomGameEntity,
    embed: NewgroundsEmbed? = null,
): Result<RuntimeLaunch> = withContext(Dispatchers.IO) { runCatching {
    // Web shortcuts launch their saved address.
    if (entity.platform.equals(CatalogPlatform.WEB.id, ignoreCase = true)) {
        // The address is trimmed, and a blank address fails the whole Result.
        val address = entity.sourceUrl.trim()
        if (address.isBlank()) error("This web shortcut has no address")
        Log.d("Runtime", "Prepared web shortcut ${entity.id}")
        // The address is used as both the player URL and the page URL. Nothing is registered with
        // the request handler.
        return@runCatching RuntimeLaunch(
            gameId = entity.id,
            title = entity.title,
            swfUrl = address,
            contentRoot = LocalContentRoot(
                context.filesDir.resolve("web-shortcuts").resolve(entity.id),
            ),
            swfRelativePath = "",
            swfHash = "",
            saveNamespace = webSaveNamespace(address),
            legacySaveHashes = emptyList(),
            proxyDomain = "",
            proxySwfUrl = address,
            proxyBaseUrl = "",
            proxyPageUrl = address,
            flashParameters = "",
            contentType = RuntimeContentType.WEB,
        )
    }
    // Every branch below uses the content root found from localSwfPath.
    val root = gameStorageRepository.contentRoot(entity.id, entity.localSwfPath)
    if (entity.platform.equals(CatalogPlatform.SCRATCH.id, ignoreCase = true)) {
        // A blank entryPath defaults to "project.sb3". If the entry is missing, the launch fails.
        val entry = root.resolve(entity.entryPath.ifBlank { "project.sb3" })
            ?: error("The Scratch project is missing: ${entity.entryPath}")
        val contentPath = entry.relativePath
        // The Scratch root is registered with a blank host.
        RuntimeRequestHandler.registerGameRoot(entity.id, root, "")
        Log.d("Scratch", "Prepared project ${entity.id} entry=$contentPath")
        return@runCatching RuntimeLaunch(
            gameId = entity.id,
            title = entity.title,
            swfUrl = RuntimeAssetHandler.gameUrl(entity.id, contentPath),
            contentRoot = root,
            swfRelativePath = contentPath,
            swfHash = entity.sha256,
            saveNamespace = scratchSaveNamespace(entity.projectId.ifBlank { entity.sha256 }),
            legacySaveHashes = emptyList(),
            proxyDomain = "",
            proxySwfUrl = "",
            proxyBaseUrl = "",
            proxyPageUrl = entity.sourceUrl,
            flashParameters = "",
            contentType = RuntimeContentType.SCRATCH,
        )
    }
    if (entity.platform == "HTML5") {
        val entry = root.resolve(entity.entryPath)
            ?: error("Custom HTML5 entry point is missing: ${entity.entryPath}")
        val swfUrl = embed?.swfUrl.orEmpty()
        val portalUrl = entity.sourceUrl.trim().takeIf { it.startsWith("http", ignoreCase = true) }.orEmpty()
        val basisUrl = swfUrl.ifBlank { portalUrl }
        val domain = proxyDomainFor(basisUrl).ifBlank { "uploads.ungrounded.net" }
        RuntimeRequestHandler.registerGameRoot(entity.id, root, domain)
        return@runCatching RuntimeLaunch(
            gameId = entity.id,
            title = entity.title,
            swfUrl = RuntimeAssetHandler.gameUrl(entity.id, entry.relativePath),
            contentRoot = root,
            swfRelativePath = entry.relativePath,
            swfHash = sha256(entry.open.invoke()),
            saveNamespace = if (entity.portalId.isNotBlank()) {
                newgroundsHtml5SaveNamespace(entity.portalId)
            } else {
                html5SaveNamespace(entity.id)
            },
            legacySaveHashes = emptyList(),
            proxyDomain = domain,
            proxySwfUrl = swfUrl.ifBlank { "https://$domain/${entry.relativePath}" },
            proxyBaseUrl = embed?.launchUrl ?: "https://$domain/",
            proxyPageUrl = entity.sourceUrl.ifBlank { "https://$domain/" },
            flashParameters = embed?.flashvarsJson().orEmpty(),
            allowNewgroundsRemote = embed != null,
            contentType = RuntimeContentType.HTML5,
        )
    }
    if (entity.platform.equals(CatalogPlatform.SHOCKWAVE.id, ignoreCase = true)) {
        // Only the file name of localSwfPath is looked up. If it is missing, the first .dcr, .dir
        // or .dxr file in the root is used.
        val requested = File(entity.localSwfPath).name
        val entry = root.resolve(requested)
            ?: root.files().firstOrNull { it.extension in setOf("dcr", "dir", "dxr") }
            ?: error("Custom Director movie is missing: ${entity.localSwfPath}")
        val contentPath = entry.relativePath
        // The stored sha256 is preferred. The movie is hashed only when the stored value is blank,
        // and that hash also names the save namespace.
        val hash = entity.sha256.ifBlank { sha256(entry.open.invoke()) }
        RuntimeRequestHandler.registerGameRoot(entity.id, root, "")
        Log.d("Runtime", "Prepared custom ${entity.id} movie=$contentPath")
        return@runCatching RuntimeLaunch(
            gameId = entity.id,
            title = entity.title,
            swfUrl = RuntimeAssetHandler.gameUrl(entity.id, contentPath),
            contentRoot = root,
            swfRelativePath = contentPath,
            swfHash = hash,
            saveNamespace = customShockwaveSaveNamespace(hash),
            legacySaveHashes = emptyList(),
            proxyDomain = "",
            proxySwfUrl = "",
            proxyBaseUrl = "",
            proxyPageUrl = entity.sourceUrl,
            flashParameters = "",
            contentType = RuntimeContentType.SHOCKWAVE,
        )
    }
    // All remaining platforms are treated as Flash. The requested name is tried first, then the
    // first .swf file in the root.
    val requested = File(entity.localSwfPath).name
    val entry = root.resolve(requested)
        ?: root.files().firstOrNull { it.extension == "swf" }
        ?: error("Custom SWF is missing: ${entity.localSwfPath}")
    val contentPath = entry.relativePath
    val embedSwfUrl = embed?.swfUrl.orEmpty()
    val embedDomain = proxyDomainFor(embedSwfUrl).ifBlank { "www.newgrounds.com" }
    RuntimeRequestHandler.registerGameRoot(entity.id, root, embedDomain)
    val embedScheme = proxySchemeFor(embedSwfUrl)
    val embedPath = proxyPathFor(embedSwfUrl, contentPath)
    val hash = entity.sha256.ifBlank { sha256(entry.open.invoke()) }
    // Reading the header opens the entry again. A SWF whose dimensions cannot be read fails the
    // launch.
    val header = swfMovieHeader(entry.open.invoke())
        ?: error("Could not read the SWF dimensions")
    RuntimeRequestHandler.registerGameRoot(entity.id, root)
    Log.d("Runtime", "Prepared custom ${entity.id} swf=$contentPath")
    RuntimeLaunch(
        gameId = entity.id,
        title = entity.title,
        swfUrl = RuntimeAssetHandler.gameUrl(entity.id, contentPath),
        contentRoot = root,
        swfRelativePath = contentPath,
        swfHash = hash,
        saveNamespace = if (entity.portalId.isNotBlank()) {
            newgroundsCustomSaveNamespace(entity.portalId)
        } else {
            customFlashSaveNamespace(hash)
        },
        legacySaveHashes = listOf(hash),
        proxyDomain = embedDomain,
        proxySwfUrl = embedSwfUrl.ifBlank { "https://$embedDomain/${contentPath.replace('\\', '/')}" },
        proxyBaseUrl = embedSwfUrl.takeIf { it.isNotBlank() }
            ?.let { "$embedScheme://$embedDomain/${embedPath.substringBeforeLast('/', "")}".trimEnd('/') }
            ?.plus("/") ?: "https://$embedDomain/",
        // Only portal games report their source page; others fall back to the proxy domain.
        proxyPageUrl = entity.sourceUrl.takeIf { entity.portalId.isNotBlank() && it.isNotBlank() } ?: "https://$embedDomain/",
        flashParameters = embed?.flashvarsJson().orEmpty(),
        allowNewgroundsRemote = embed != null,
        movieWidth = header.size?.width ?: 0,
        movieHeight = header.size?.height ?: 0,
        movieFramerate = header.framerate,
    )
}.onFailure {
    // The failure is logged with the custom game's id and still returned as a failed Result.
    Log.e("Runtime", "Could not prepare custom ${entity.id}: ${it.message}", it)
} }
