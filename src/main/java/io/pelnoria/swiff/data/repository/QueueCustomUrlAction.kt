/*
 * Turns a user-supplied URL into a queued Flashpoint download, a queued custom download or a web
 * shortcut, and reports the outcome as a short message. importUrl tries its matches in a fixed
 * order: a Flashpoint entry id, then a Newgrounds portal id (where a Flashpoint game with that
 * portal id comes first), then a Scratch project id, and finally a SWF probe of the raw URL.
 * Duplicate checks against installed download state and the custom library stop repeat imports.
 * queue wraps importUrl so that every failure becomes a failed Result, except cancellation, which
 * is rethrown.
 */
package io.pelnoria.swiff.data.repository

import android.util.Log
import io.pelnoria.swiff.data.remote.ScratchApi
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.DeviceArchitecture
import io.pelnoria.swiff.domain.scratchProjectId
import io.pelnoria.swiff.domain.scratchProjectUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.util.Locale
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException

/**
 * Imports a user-supplied URL: a known Flashpoint entry, a Newgrounds portal game,
 * a Scratch project, a direct SWF file, or otherwise a web shortcut.
 */
internal class QueueCustomUrlAction(
    private val value: String,
    private val repository: DownloadRepository
) {
    /**
     * Every failure except cancellation, including the user-facing IllegalStateException messages
     * below, is logged and returned as a failed Result rather than thrown.
     */
    suspend fun queue(): Result<CustomUrlQueueResult> =
        runCatching { importUrl() }
            .onFailure {
                // runCatching also catches coroutine cancellation, so it is rethrown here to keep
                // the caller's cancellation working instead of turning it into a failed Result.
                if (it is CancellationException) throw it
                Log.e(
                    "SwiffDownload",
                    "URL import failed type=${it.javaClass.simpleName} message=${it.message}",
                    it
                )
            }

    private suspend fun importUrl(): CustomUrlQueueResult {
        val input = value.trim()
        val parsed = input.toHttpUrlOrNull()
        // Input that OkHttp cannot parse, or that uses a scheme other than http or https, is
        // rejected before any repository lookup.
        if (parsed == null || (parsed.scheme != "http" && parsed.scheme != "https")) {
            throw IllegalStateException("This URL is not valid. Try another file.")
        }

        val flashpointId = repository.flashpointEntryId(parsed)
        if (flashpointId != null) {
            // The lookup is limited to visible platform ids, so an entry that exists only on other
            // platforms gets the "not in your local database" error.
            val game = repository.gameDao.findGame(flashpointId, DeviceArchitecture.visiblePlatformIds)
                ?: throw IllegalStateException("This Flashpoint game is not in your local database yet.")
            val status = repository.downloadStateDao.find(game.id)?.status
            // Only the "installed" status stops the import. Any other status, or no state row at
            // all, goes on to enqueueDownload.
            if (status == "installed") {
                return CustomUrlQueueResult("This Flashpoint game is already in your library.")
            }
            repository.enqueueDownload(game)
            return CustomUrlQueueResult("Flashpoint version found. Added to downloads.")
        }

        val newgroundsPortalId = repository.newgroundsRepository.portalId(input)
        if (newgroundsPortalId != null) {
            // The source-fragment query only narrows the candidates. containsPortalId then checks
            // the exact portal id against each game's source, and the first game that passes wins.
            val flashpointGame = repository.gameDao.gamesBySourceFragment(
                "/portal/view/$newgroundsPortalId",
                DeviceArchitecture.visiblePlatformIds
            ).firstOrNull { repository.newgroundsRepository.containsPortalId(it.source, newgroundsPortalId) }
            if (flashpointGame != null) {
                val status = repository.downloadStateDao.find(flashpointGame.id)?.status
                if (status == "installed") {
                    return CustomUrlQueueResult("This Flashpoint game is already in your library.")
                }
                repository.enqueueDownload(flashpointGame)
                return CustomUrlQueueResult("Flashpoint version found. Added to downloads.")
            }
            // With no Newgrounds login and no Flashpoint match, the import fails here. With a
            // login, control goes on to the Newgrounds branch of the when below.
            if (!repository.newgroundsRepository.hasLogin()) {
                throw IllegalStateException("This URL is not valid. Log in to Newgrounds to import Newgrounds games.")
            }
        }

        val scratchId = scratchProjectId(input)
        // Scratch projects are deduplicated by project id before anything is fetched.
        if (scratchId != null && repository.customGameRepository.findByProjectId(scratchId) != null) {
            throw IllegalStateException("This Scratch project is already in the library")
        }

        // A new id is made for each import before branching, because inspectPortal and probeSwf
        // both receive it.
        val id = "${CustomGameRepository.CustomIdPrefix}${UUID.randomUUID()}"
        // The Scratch case is tested first, so it wins if the input yields both a Scratch id and a
        // Newgrounds portal id.
        val download = when {
            scratchId != null -> {
                val project = ScratchApi(repository.httpClient).inspect(scratchId)
                CustomUrlDownload(
                    CustomGameDraft(
                        id = id,
                        title = project.title,
                        developer = project.author,
                        description = project.description,
                        sourceUrl = scratchProjectUrl(scratchId),
                        portalId = "",
                        remoteSwfUrl = "",
                        platform = CatalogPlatform.SCRATCH.id,
                        projectId = scratchId,
                        projectToken = project.token,
                        coverUrl = project.imageUrl
                    ),
                    sourceUrl = scratchProjectUrl(scratchId)
                )
            }
            newgroundsPortalId != null -> {
                repository.customGameRepository.findByPortalId(newgroundsPortalId)
                    ?.let { throw IllegalStateException("This Newgrounds game is already in the library") }
                val data = repository.newgroundsRepository.inspectPortal(id, newgroundsPortalId).getOrThrow()
                val probe = if (data.embed.contentType == "HTML5") {
                    SwfProbe(
                        url = data.embed.swfUrl.substringBefore('?').trimEnd('/'),
                        title = data.metadata.title,
                        etag = "",
                        lastModified = ""
                    )
                } else {
                    // Errors from probeSwf are not caught here. They reach queue and become a
                    // failed Result.
                    repository.probeSwf(data.embed.swfUrl, id)
                }
                CustomUrlDownload(
                    CustomGameDraft(
                        id = id,
                        title = data.metadata.title.ifBlank { probe.title },
                        developer = data.metadata.developer,
                        description = data.metadata.description,
                        sourceUrl = data.metadata.source,
                        portalId = newgroundsPortalId,
                        remoteSwfUrl = probe.url,
                        remoteEtag = probe.etag,
                        remoteLastModified = probe.lastModified,
                        newgrounds = data,
                        platform = data.embed.contentType
                    ),
                    sourceUrl = probe.url
                )
            }
            else -> {
                // Not a direct SWF file: fall back to a web shortcut.
                val probe = runCatching { repository.probeSwf(input, id) }.getOrNull()
                // Any probe error leaves probe null, so any URL that does not probe as a SWF file
                // becomes a web shortcut rather than an error.
                if (probe != null) {
                    CustomUrlDownload(
                        CustomGameDraft(
                            id = id,
                            title = probe.title,
                            developer = "",
                            description = "",
                            sourceUrl = input,
                            portalId = "",
                            remoteSwfUrl = probe.url,
                            remoteEtag = probe.etag,
                            remoteLastModified = probe.lastModified
                        ),
                        sourceUrl = probe.url
                    )
                } else {
                    // The early return skips enqueueCustomDownload and the login hint, and
                    // getOrThrow turns a failed shortcut creation into a failed Result.
                    repository.customGameRepository.createWebShortcutEntity(input).getOrThrow()
                    return CustomUrlQueueResult("Web shortcut added to your library.")
                }
            }
        }

        // Only the Scratch, Newgrounds and probed-SWF drafts reach this point.
        repository.enqueueCustomDownload(download)
        val shouldSuggestNewgroundsLogin =
            !repository.newgroundsRepository.hasLogin() &&
                parsed.host.lowercase(Locale.ROOT).let {
                    it == "newgrounds.com" || it.endsWith(".newgrounds.com") ||
                        it == "ungrounded.net" || it.endsWith(".ungrounded.net")
                }
        // An empty message means the import succeeded with no extra hint for the user.
        return CustomUrlQueueResult(
            if (shouldSuggestNewgroundsLogin) {
                "Log in to Newgrounds first to import this game with medals and scoreboards."
            } else {
                ""
            }
        )
    }
}
