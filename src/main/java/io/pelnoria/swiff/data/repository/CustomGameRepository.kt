/*
 * Manages a library of user-added games. It imports picked or downloaded files, creates web
 * shortcuts, updates covers and deletes entries, keeping a game row, a metadata row, on-device
 * storage and the frontend in step. Each import hashes the file with SHA-256 and rejects content
 * whose hash is already stored. It then checks the header to choose a platform, copies the file
 * into storage under a fresh id, writes both rows and syncs storage and the frontend. Public
 * operations run on the IO dispatcher, and most report failures through a Result built with
 * runCatching.
 */
package io.pelnoria.swiff.data.repository

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import io.pelnoria.swiff.data.local.dao.CustomGameDao
import io.pelnoria.swiff.data.local.dao.CustomMetadataDao
import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity
import io.pelnoria.swiff.data.newgrounds.NewgroundsImportData
import io.pelnoria.swiff.data.newgrounds.NewgroundsRepository
import io.pelnoria.swiff.data.runtime.isScratchProject
import io.pelnoria.swiff.domain.CatalogPlatform
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * Holds no state of its own beyond its collaborators; the two DAOs are the source of truth for
 * games and their metadata.
 */
class CustomGameRepository(
    internal val context: Context,
    internal val customGameDao: CustomGameDao,
    internal val customMetadataDao: CustomMetadataDao,
    internal val frontendSyncRepository: FrontendSyncRepository,
    private val sharedGamesFolder: SharedGamesFolder,
    internal val gameStorageRepository: GameStorageRepository,
    internal val newgroundsRepository: NewgroundsRepository,
    private val onScreenLayoutRepository: OnScreenLayoutRepository,
    private val gamepadLayoutRepository: GamepadLayoutRepository,
    private val gameSettingsRepository: GameSettingsRepository,
    internal val httpClient: OkHttpClient,
) {
    fun observeAll(): Flow<List<CustomGameEntity>> = customGameDao.observeAll()
    fun observe(id: String): Flow<CustomGameEntity?> = customGameDao.observe(id)
    suspend fun find(id: String): CustomGameEntity? = customGameDao.find(id)
    suspend fun findByPortalId(portalId: String): CustomGameEntity? =
        customGameDao.findByPortalId(portalId)

    suspend fun findByProjectId(projectId: String): CustomGameEntity? =
        customGameDao.findByProjectId(projectId)

    /**
     * Creates default metadata for any game that has none. It replaces the placeholder title
     * "Custom Flash game" with the game's own title when that title is not blank. Metadata with
     * any other title is left untouched.
     */
    suspend fun ensureMetadataForAll() = withContext(Dispatchers.IO) {
        customGameDao.all().forEach { game ->
            val metadata = customMetadataDao.find(game.id)
            if (metadata == null) {
                customMetadataDao.upsert(defaultMetadata(game))
            } else if (metadata.title == "Custom Flash game" && game.title.isNotBlank()) {
                customMetadataDao.upsert(metadata.copy(title = game.title, updatedAt = System.currentTimeMillis()))
            }
        }
    }

    /**
     * The caller's updatedAt is always overwritten with the current time.
     */
    suspend fun saveMetadata(entity: CustomMetadataEntity) = withContext(Dispatchers.IO) {
        customMetadataDao.upsert(entity.copy(updatedAt = System.currentTimeMillis()))
    }

    suspend fun importSwf(uri: Uri): Result<CustomGameImportResult> = importSwfs(listOf(uri))

    /**
     * Imports each distinct URI in turn. A duplicate is counted and skipped, but any other
     * exception ends the loop and fails the whole Result, and games imported before it stay in
     * place.
     */
    suspend fun importSwfs(uris: List<Uri>): Result<CustomGameImportResult> = withContext(Dispatchers.IO) {
        runCatching {
            // Filling blank hashes first lets findBySha256 match rows that were stored without a
            // hash.
            refreshMissingHashes()
            var importedCount = 0
            var duplicateCount = 0
            var copiedToSharedFolder = false
            uris.distinct().forEach { uri ->
                val temp = File.createTempFile("custom-import-", "", context.cacheDir)
                try {
                    val sha256 = context.contentResolver.openInputStream(uri).use { input ->
                        temp.outputStream().use { output ->
                            val digest = MessageDigest.getInstance("SHA-256")
                            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                            // A provider that returns no stream becomes an
                            // IllegalArgumentException, which fails the import.
                            requireNotNull(input)
                            while (true) {
                                val read = input.read(buffer)
                                if (read == -1) break
                                digest.update(buffer, 0, read)
                                output.write(buffer, 0, read)
                            }
                            digest.hex()
                        }
                    }
                    val duplicate = customGameDao.findBySha256(sha256)
                    if (duplicate != null) {
                        duplicateCount++
                        return@forEach
                    }
                    val isScratch = isScratchProject(temp)
                    // The Director check runs only when isScratchProject is false, so detection
                    // order is Scratch, then Director, then SWF.
                    val isDirector = !isScratch && temp.isValidDirector()
                    check(isScratch || isDirector || temp.isValidSwf()) {
                        "The selected file is not a valid SWF, Director movie or Scratch project"
                    }
                    val id = "$CustomIdPrefix${UUID.randomUUID()}"
                    val originalName = displayName(uri)
                    // For example, "My Game.swf" gives the title "My Game", while a name such as
                    // ".swf" leaves a blank base and falls back to "Custom Flash game".
                    val title = originalName.substringBeforeLast('.').ifBlank { "Custom Flash game" }
                    // The extension matters only for Director movies. "movie.DXR" yields "dxr",
                    // and any other or missing extension falls back to "dcr".
                    val rawExtension = originalName.substringAfterLast('.', "")
                        .lowercase()
                        .takeIf { it in setOf("dcr", "dir", "dxr") }
                        ?: "dcr"
                    // A Scratch project gets a game folder holding project.sb3, while every other
                    // file gets a single custom file.
                    val officialFolder = if (isScratch) {
                        gameStorageRepository.officialFolder(id, false)
                    } else {
                        null
                    }
                    val targetFile = officialFolder?.resolve("project.sb3")
                        ?: gameStorageRepository.customFile(id, if (isDirector) rawExtension else "swf")
                    // Creates the parent directories so copyTo does not fail on a new id's first
                    // file.
                    targetFile.parentFile?.mkdirs()
                    temp.copyTo(targetFile, overwrite = true)
                    // Arguments are positional. The stored path points at the folder for Scratch
                    // and at the file otherwise, and the last argument names the entry file inside
                    // that folder.
                    val entity = CustomGameEntity(
                        id,
                        title,
                        "",
                        "",
                        gameStorageRepository.storedPath(
                            id,
                            (officialFolder ?: targetFile).absolutePath,
                        ),
                        "",
                        sha256,
                        "",
                        "",
                        "",
                        "",
                        "",
                        System.currentTimeMillis(),
                        when {
                            isScratch -> CatalogPlatform.SCRATCH.id
                            isDirector -> CatalogPlatform.SHOCKWAVE.id
                            else -> CatalogPlatform.FLASH.id
                        },
                        if (isScratch) "project.sb3" else "",
                    )
                    customGameDao.upsert(entity)
                    customMetadataDao.upsert(defaultMetadata(entity))
                    // A copy in the shared games folder lets the caller offer to delete the original; it is made
                    // before the storage sync, which removes a prepared local file.
                    if (sharedGamesFolder.copy(title, targetFile)) copiedToSharedFolder = true
                    if (officialFolder != null) {
                        gameStorageRepository.syncOfficialToStorage(id, officialFolder)
                    } else {
                        gameStorageRepository.syncCustomToStorage(id, targetFile)
                    }
                    // The Result of this sync is not checked, so a frontend failure does not fail
                    // the import, unlike createWebShortcut and update, which rethrow it.
                    frontendSyncRepository.syncGame(entity)
                    importedCount++
                } finally {
                    temp.delete()
                }
            }
            // When a single URI turns out to be a duplicate, the caller gets a failure instead of
            // a result with counts of 0 imported and 1 duplicate.
            if (uris.size == 1 && importedCount == 0 && duplicateCount == 1) {
                error("Content already in library")
            }
            CustomGameImportResult(copiedToSharedFolder, importedCount, duplicateCount)
        }
    }

    /**
     * A web shortcut has no file or hash. The URL serves as both the title and the last argument,
     * and the WEB platform makes defaultMetadata skip the placeholder fields.
     */
    suspend fun createWebShortcut(url: String): Result<CustomGameEntity> = withContext(Dispatchers.IO) {
        runCatching {
            val id = "$CustomIdPrefix${UUID.randomUUID()}"
            val entity = CustomGameEntity(
                id,
                url,
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                System.currentTimeMillis(),
                CatalogPlatform.WEB.id,
                url,
            )
            customGameDao.upsert(entity)
            customMetadataDao.upsert(defaultMetadata(entity))
            // getOrThrow makes a failed frontend sync fail this call, even though both rows are
            // already written.
            frontendSyncRepository.syncGame(entity).getOrThrow()
            entity
        }
    }

    /**
     * Stores the caller's entity as given, then passes on any frontend sync failure.
     */
    suspend fun update(entity: CustomGameEntity): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            customGameDao.upsert(entity)
            frontendSyncRepository.syncGame(entity).getOrThrow()
        }
    }

    suspend fun updateCover(entity: CustomGameEntity, uri: Uri): Result<CustomGameEntity> = withContext(Dispatchers.IO) {
        runCatching {
            // Falls back to png when the name has no dot or the extension is not 2 to 5
            // characters: "cover.jpeg" keeps jpeg, and "cover" gives png.
            val extension = displayName(uri).substringAfterLast('.', "png").takeIf { it.length in 2..5 } ?: "png"
            val coversDir = File(context.filesDir, "custom-covers").apply { mkdirs() }
            // The file is named after the game id, so a new cover with the same extension
            // overwrites the previous one.
            val target = File(coversDir, "${entity.id}.$extension")
            context.contentResolver.openInputStream(uri).use { input ->
                target.outputStream().use { output ->
                    requireNotNull(input).copyTo(output)
                }
            }
            val updated = entity.copy(coverPath = target.absolutePath)
            customGameDao.upsert(updated)
            frontendSyncRepository.syncGame(updated).getOrThrow()
            updated
        }
    }

    /**
     * Installs a file already on disk. Unlike importSwfs, it fails outright on a duplicate hash
     * and uses the draft's platform when the file is neither Scratch nor Director. onProgress
     * fires once, after the copy, with the destination and source sizes.
     */
    suspend fun installDownloaded(
        file: File,
        draft: CustomGameDraft,
        onDetails: (Long) -> Unit = {},
        onProgress: suspend (Long, Long) -> Unit = { _, _ -> },
        onStage: suspend (DownloadStage) -> Unit = {},
    ): Result<CustomGameEntity> = withContext(Dispatchers.IO) {
        runCatching {
            // Reports the source size before hashing, so a caller can show the total early.
            onDetails(file.length())
            val sha256 = file.sha256()
            customGameDao.findBySha256(sha256)?.let { error("Content already in library") }
            val isScratch = isScratchProject(file)
            val isDirector = !isScratch && file.isValidDirector()
            check(isScratch || isDirector || file.isValidSwf()) {
                "The selected file is not a valid SWF, Director movie or Scratch project"
            }
            val id = "$CustomIdPrefix${UUID.randomUUID()}"
            // As in importSwfs: a Scratch project goes into its game folder, a Director movie keeps
            // its extension.
            val officialFolder = if (isScratch) gameStorageRepository.officialFolder(id, false) else null
            // There is no display name here, so the downloaded file's own extension decides the
            // Director extension.
            val directorExtension = file.extension.lowercase().takeIf { it in setOf("dcr", "dir", "dxr") } ?: "dcr"
            val destination = officialFolder?.resolve("project.sb3")
                ?: gameStorageRepository.customFile(id, if (isDirector) directorExtension else "swf")
            destination.parentFile?.mkdirs()
            file.copyTo(destination, overwrite = true)
            onProgress(destination.length(), file.length())
            val entity = CustomGameEntity(
                id,
                draft.title,
                "",
                "",
                gameStorageRepository.storedPath(id, (officialFolder ?: destination).absolutePath),
                "",
                sha256,
                "",
                "",
                "",
                "",
                "",
                System.currentTimeMillis(),
                when {
                    isScratch -> CatalogPlatform.SCRATCH.id
                    isDirector -> CatalogPlatform.SHOCKWAVE.id
                    else -> draft.platform
                },
                if (isScratch) "project.sb3" else "",
            )
            customGameDao.upsert(entity)
            customMetadataDao.upsert(defaultMetadata(entity))
            if (officialFolder != null) {
                gameStorageRepository.syncOfficialToStorage(id, officialFolder)
            } else {
                gameStorageRepository.syncCustomToStorage(id, destination)
            }
            // As in importSwfs, the Result of the frontend sync is not checked.
            frontendSyncRepository.syncGame(entity)
            entity
        }
    }

    /**
     * A blank or non-numeric portalId fails with an error before any work. The row is re-read so
     * the refresh starts from the stored state, and the given entity is used if the row is gone.
     */
    suspend fun refreshNewgrounds(entity: CustomGameEntity): Result<CustomNewgroundsRefresh> = withContext(Dispatchers.IO) {
        runCatching {
            entity.portalId.toIntOrNull()
                ?: error("This game is not a Newgrounds Portal item")
            val current = customGameDao.find(entity.id) ?: entity
            refreshNewgroundsCatching(current).getOrThrow()
        }
    }

    /**
     * Rows and per-game settings are removed first. If the frontend deletion fails, getOrThrow
     * ends the call and the files below stay on disk.
     */
    suspend fun delete(entity: CustomGameEntity): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            customGameDao.delete(entity.id)
            customMetadataDao.delete(entity.id)
            newgroundsRepository.clearGame(entity.id)
            onScreenLayoutRepository.deleteForGame(entity.id)
            gamepadLayoutRepository.deleteForGame(entity.id)
            gameSettingsRepository.delete(entity.id)
            frontendSyncRepository.deleteGame(entity.id).getOrThrow()
            File(entity.localSwfPath).delete()
            gameStorageRepository.deleteGameFolder(entity.id)
            if (entity.coverPath.isNotBlank()) File(entity.coverPath).delete()
        }
    }

    /**
     * A blank platform is treated as "Flash", so a game with no title or platform gets "Custom
     * Flash game". The WEB and SCRATCH platforms, compared case-insensitively, get only the id and
     * timestamp and leave the other fields at the entity's defaults.
     */
    internal fun defaultMetadata(entity: CustomGameEntity): CustomMetadataEntity {
        val platform = entity.platform.ifBlank { "Flash" }
        if (!platform.equals(CatalogPlatform.WEB.id, ignoreCase = true) &&
            !platform.equals(CatalogPlatform.SCRATCH.id, ignoreCase = true)
        ) {
            return CustomMetadataEntity(
                gameId = entity.id,
                title = entity.title.ifBlank { "Custom $platform game" },
                description = "Unknown description",
                developer = "Unknown Developer",
                publisher = "Unknown Publisher",
                releaseDate = "Unknown release date",
                updatedAt = System.currentTimeMillis(),
            )
        }
        return CustomMetadataEntity(
            gameId = entity.id,
            updatedAt = System.currentTimeMillis(),
        )
    }

    /**
     * Prefers the provider's display name. If the query returns null, has no row or lacks the
     * column, it uses the last path segment, so a URI ending in "/downloads/game.swf" yields
     * "game.swf".
     */
    private fun displayName(uri: Uri): String {
        return context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (index >= 0) cursor.getString(index).orEmpty() else null
                } else {
                    null
                }
            } ?: uri.lastPathSegment?.substringAfterLast('/').orEmpty()
    }

    /**
     * Only rows with a blank hash whose file still exists are updated; rows with a missing file
     * keep the blank hash.
     */
    private suspend fun refreshMissingHashes() {
        customGameDao.all()
            .filter { it.sha256.isBlank() }
            .forEach { game ->
                val file = File(game.localSwfPath)
                if (file.isFile) customGameDao.upsert(game.copy(sha256 = file.sha256()))
            }
    }

    /**
     * Needs at least 8 bytes and a four-character header matching one of three tags. Any read
     * error counts as not valid.
     */
    private fun File.isValidDirector(): Boolean {
        if (!isFile || length() < 8L) return false
        return runCatching {
            FileInputStream(this).use { input ->
                val header = ByteArray(4)
                input.read(header) == 4 &&
                    header.decodeToString() in setOf("RIFX", "XFIR", "RIFF")
            }
        }.getOrDefault(false)
    }

    /**
     * Compares the first three bytes with three accepted signatures. Unlike isValidDirector, an IO
     * error here propagates to the caller.
     */
    internal fun File.isValidSwf(): Boolean {
        if (!isFile || length() < 8L) return false
        return FileInputStream(this).use { input ->
            val header = ByteArray(3)
            input.read(header) == 3 && (
                header.contentEquals(byteArrayOf(0x46, 0x57, 0x53)) ||
                    header.contentEquals(byteArrayOf(0x43, 0x57, 0x53)) ||
                    header.contentEquals(byteArrayOf(0x5A, 0x57, 0x53))
                )
        }
    }

    /**
     * Streams the file through the digest in buffer-sized chunks so the whole file is never held
     * in memory. It yields the same lowercase hex form that importSwfs stores.
     */
    internal fun File.sha256(): String = MessageDigest.getInstance("SHA-256").let { digest ->
        FileInputStream(this).use { input ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                val read = input.read(buffer)
                if (read == -1) break
                digest.update(buffer, 0, read)
            }
        }
        digest.hex()
    }

    /**
     * Each byte becomes two lowercase hex digits, so a SHA-256 hash is 64 characters, and a byte
     * of -1 formats as "ff".
     */
    private fun MessageDigest.hex() = digest().joinToString("") { "%02x".format(it) }

    companion object {
        /**
         * Every id created here is this prefix followed by a random UUID.
         */
        const val CustomIdPrefix = "CUSTOM_"
    }
}
