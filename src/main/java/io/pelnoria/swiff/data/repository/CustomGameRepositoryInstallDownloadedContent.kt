/*
 * Installs a downloaded game into the library and returns the saved entity, or a failed Result
 * carrying the first error. The draft is classified as a Scratch project, an HTML5 game or an SWF.
 * It is checked for duplicates and its content is placed under the install target. An optional
 * cover image is saved before the game and metadata rows are written. Only after that are the
 * COPYING and FINALIZING stages reported, the files synced to storage, any Newgrounds import
 * cached and the game synced to the frontend.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.remote.WebPageInspector
import io.pelnoria.swiff.data.runtime.Html5PackageDownloader
import io.pelnoria.swiff.data.runtime.ScratchProjectDownloader
import io.pelnoria.swiff.domain.CatalogPlatform

import java.io.File
import java.util.Objects

/**
 * Everything runs inside runCatching, so each error(...) call and any thrown exception becomes
 * Result.failure instead of escaping to the caller.
 */
@Suppress("LongParameterList", "SwallowedException", "TooGenericExceptionCaught")
internal suspend fun CustomGameRepository.installDownloadedContent(
    draft: CustomGameDraft,
    file: File,
    onProgress: (Long) -> Unit,
    onStage: suspend (DownloadStage) -> Unit,
    onCopyProgress: suspend (Long, Long) -> Unit,
): Result<CustomGameEntity> =
    runCatching {
        // Scratch is matched ignoring case, while HTML5 must equal "HTML5" exactly; a draft whose
        // platform is "html5" therefore takes the SWF branch and must pass the SWF check.
        val isScratchProject = draft.platform.equals(CatalogPlatform.SCRATCH.id, ignoreCase = true)
        val isHtml5Game = draft.platform == "HTML5"
        if (!isHtml5Game && !isScratchProject && !file.isValidSwf()) { error("The downloaded file is not a valid SWF") }
        // Scratch projects are hashed only after the project has been downloaded.
        val sha256 = if (isScratchProject) "" else file.sha256()
        if (!isScratchProject) {
            // The hash lookup runs only for HTML5 and SWF content, because the Scratch hash is
            // still empty at this point.
            if (customGameDao.findBySha256(sha256) != null) error("Content already in library")
        }
        // Blank portal or project ids skip their duplicate lookups entirely.
        draft.portalId.takeIf { it.isNotBlank() }?.let { portalId ->
            if (customGameDao.findByPortalId(portalId) != null) {
                error("This Newgrounds game is already in the library")
            }
        }
        draft.projectId.takeIf { it.isNotBlank() }?.let { projectId ->
            if (customGameDao.findByProjectId(projectId) != null) {
                error("This Scratch project is already in the library")
            }
        }
        // HTML5 and Scratch content goes into a folder, while an SWF becomes a single file with
        // the swf extension; the parent directory is created before anything is written.
        val installTarget =
            if (isHtml5Game || isScratchProject) {
                gameStorageRepository.officialFolder(draft.id, false)
            } else {
                gameStorageRepository.customFile(draft.id, "swf")
            }
        installTarget.parentFile?.mkdirs()
        val mainSourceRelativePath: String
        if (isScratchProject) {
            ScratchProjectDownloader(httpClient).download(
                projectId = draft.projectId,
                scratchToken = draft.projectToken,
                destination = File(installTarget, "project.sb3"),
                onProgress = onProgress,
            )
            mainSourceRelativePath = "project.sb3"
        } else if (isHtml5Game) {
            val embed = draft.newgrounds?.embed ?: error("Newgrounds HTML5 information is missing")
            val indexFile = Html5PackageDownloader(httpClient).download(
                baseUrl = embed.launchUrl,
                outputDirectory = installTarget,
                referer = "https://www.newgrounds.com/portal/view/${draft.portalId}",
                onBytes = onProgress,
            )
            // Both sides are canonicalized so the prefixes match. For example, a folder /x/game
            // with index /x/game/build/index.html gives the entry path "build/index.html".
            mainSourceRelativePath = indexFile.canonicalFile.relativeTo(installTarget.canonicalFile).path
        } else {
            file.copyTo(installTarget, overwrite = true)
            // An SWF has no entry inside a folder, so its entry path stays empty.
            mainSourceRelativePath = ""
        }
        val contentSha256 =
            if (isScratchProject) {
                // The Scratch hash comes from the downloaded project.sb3, so stored entities
                // always carry a content hash.
                File(installTarget, "project.sb3").sha256()
            } else {
                sha256
            }
        // The draft cover is used first, then the Newgrounds logo. If both are blank the URL is
        // null and coverPath ends up empty.
        val coverUrl = draft.coverUrl.ifBlank { draft.newgrounds?.metadata?.logoUrl.orEmpty() }.ifBlank { null }
        val coverPath =
            coverUrl?.let { url ->
                val bytes =
                    if (url.startsWith("http")) {
                        WebPageInspector(httpClient).download(url)
                    } else {
                        // Anything not starting with "http" is treated as a local path, and it is
                        // read only if it is a regular file.
                        File(url).takeIf(File::isFile)?.readBytes()
                    }
                if (bytes == null) {
                    ""
                } else {
                    val extension =
                        url
                            .substringBefore('?')
                            .substringAfterLast('.', "")
                            .lowercase()
                            .takeIf {
                                it in
                                    setOf("png", "jpg", "jpeg", "webp", "gif")
                            } ?: "png"
                    // The cover is saved as custom-covers/<id>.<extension> under filesDir,
                    // overwriting any earlier cover with that name.
                    File(context.filesDir, "custom-covers").resolve("${draft.id}.$extension").also {
                        it.parentFile?.mkdirs()
                        it.writeBytes(bytes)
                    }.absolutePath
                }
            }.orEmpty()

        val entity =
            CustomGameEntity(
                id = draft.id,
                title = draft.title,
                developer = draft.developer,
                description = draft.description,
                localSwfPath = gameStorageRepository.storedPath(draft.id, installTarget.absolutePath),
                coverPath = coverPath,
                sha256 = contentSha256,
                sourceUrl = draft.sourceUrl,
                portalId = draft.portalId,
                remoteSwfUrl = draft.remoteSwfUrl,
                remoteEtag = draft.remoteEtag,
                remoteLastModified = draft.remoteLastModified,
                createdAt = System.currentTimeMillis(),
                platform = draft.platform,
                entryPath = Objects.requireNonNull(mainSourceRelativePath),
                projectId = draft.projectId,
            )
        // Rows are persisted before COPYING is reported, so a failure during the later sync leaves
        // these rows in place.
        customGameDao.upsert(entity)
        customMetadataDao.upsert(defaultMetadata(entity))
        onStage(DownloadStage.COPYING)
        if (isHtml5Game || isScratchProject) {
            gameStorageRepository.syncOfficialToStorage(
                entity.id,
                installTarget,
                onCopyProgress,
            )
        } else {
            gameStorageRepository.syncCustomToStorage(
                entity.id,
                installTarget,
                onCopyProgress,
            )
        }
        onStage(DownloadStage.FINALIZING)

        draft.newgrounds?.let { import -> newgroundsRepository.cacheImport(entity.id, import) }
        // getOrThrow turns a frontend sync failure into a failure of the whole install result.
        frontendSyncRepository.syncGame(entity).getOrThrow()
        entity
    }
