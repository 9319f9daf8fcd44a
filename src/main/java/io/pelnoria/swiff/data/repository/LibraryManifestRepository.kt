package io.pelnoria.swiff.data.repository

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import io.pelnoria.swiff.data.local.dao.CustomGameDao
import io.pelnoria.swiff.data.local.dao.CustomMetadataDao
import io.pelnoria.swiff.data.local.dao.DownloadStateDao
import io.pelnoria.swiff.data.local.dao.GameDao
import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity
import io.pelnoria.swiff.data.local.entity.DownloadStateEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/** Version of the manifest format. */
private const val ManifestVersion = 1

/** Format name identifying our manifests. */
private const val ManifestFormat = "swiff_library"

/** The whole-library index, at the data root. */
const val LibraryManifestFile = "swiff-library.json"

/** One game folder's manifest, written next to its assets. */
const val GameManifestFile = "swiff-game.json"

/** File name of the cover image. */
const val ManifestCoverFile = "swiff-cover"

/** File name of the banner image. */
const val ManifestBannerFile = "swiff-banner"

// Manifest size limit: 8 MiB.
private const val ManifestSizeLimit = 8 * 1024 * 1024

/**
 * Log tag for the manifest code in this file.
 */
private const val LogTag = "SwiffLibraryManifest"

/**
 * Keeps a record of the games in the library inside the user-chosen games
 * folder: a `swiff-game.json` in each game's folder plus a `swiff-library.json`
 * index, so the library can be restored from the folder.
 */
class LibraryManifestRepository(
    private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val gameDao: GameDao,
    private val downloadStateDao: DownloadStateDao,
    private val customGameDao: CustomGameDao,
    private val customMetadataDao: CustomMetadataDao,
) {
    // Pretty-printed so the manifests stay human-readable.
    private val json = Json {
        // Unknown keys are ignored so a manifest carrying extra fields still reads, and defaults
        // are written so every field appears in the file.
        ignoreUnknownKeys = true
        encodeDefaults = true
        prettyPrint = true
    }

    private val indexFileName get() = LIBRARY_INDEX_FILE
    private val gameFileName get() = GAME_MANIFEST_FILE
    private val coverFileName get() = MANIFEST_COVER_BASE
    private val bannerFileName get() = MANIFEST_BANNER_BASE

    // Runs one maintenance pass at a time, since every pass rewrites the same index.
    private val lock = Mutex()

    /**
     * Re-emits one game's manifest and rewrites the index. Failures are logged,
     * never thrown.
     */
    suspend fun record(gameId: String, bytes: Long = 0L) = withContext(Dispatchers.IO) {
        guarded("record $gameId") {
            val root = configuredRoot() ?: return@guarded
            val indexed = readIndex(root)
            // Keep the weight already in the index when the caller doesn't know it.
            val weight = bytes.takeIf { it > 0 } ?: indexed.firstOrNull { it.id == gameId }?.bytes ?: 0L
            val entry = entryFor(gameId, weight)
            val others = indexed.filter { it.id != gameId }
            val gameDir = root.findFile(gameId)?.takeIf(DocumentFile::isDirectory)
            if (entry == null) {
                // Game is gone from the database; drop its now-stale manifest.
                gameDir?.findFile(gameFileName)?.delete()
                writeIndex(root, others)
            } else if (gameDir == null) {
                // Without a folder named after the game there is nowhere to write its manifest, so
                // it drops out of the index.
                writeIndex(root, others)
            } else {
                // The index entry is what was persisted, so the index and the game's manifest
                // agree.
                writeIndex(root, others + writeGameManifest(gameDir, entry, readGameManifest(gameDir)))
            }
        }
    }

    /** Drops a game's manifest and index entry. The ROM itself is untouched. */
    suspend fun forget(gameId: String) = withContext(Dispatchers.IO) {
        guarded("forget $gameId") {
            val root = configuredRoot() ?: return@guarded
            root.findFile(gameId)?.takeIf(DocumentFile::isDirectory)?.findFile(gameFileName)?.delete()
            writeIndex(root, readIndex(root).filter { it.id != gameId })
        }
    }

    /** Re-emits the manifest of every game folder the library knows and rebuilds the index. */
    suspend fun rebuild() = withContext(Dispatchers.IO) {
        guarded("rebuild") {
            val root = configuredRoot() ?: return@guarded
            // The index is rebuilt only from game folders that still exist and whose name is a
            // known game id; the old index is not consulted.
            val written = root.listFiles().filter(DocumentFile::isDirectory).mapNotNull { gameDir ->
                val gameId = gameDir.name ?: return@mapNotNull null
                val existing = readGameManifest(gameDir)
                // Keep the size already in the game's manifest, since custom games may have no
                // download state to take it from.
                val fresh = entryFor(gameId, existing?.bytes ?: 0L) ?: return@mapNotNull null
                writeGameManifest(gameDir, fresh, existing)
            }
            writeIndex(root, written)
        }
    }

    /**
     * Runs one maintenance pass at a time. Failures are logged, never rethrown.
     */
    private suspend fun guarded(action: String, block: suspend () -> Unit) {
        // Mutex is not reentrant, so a block run here must never call record, forget or rebuild,
        // or it waits on itself.
        lock.withLock {
            try {
                block()
            } catch (error: Throwable) {
                Log.e(TAG, "Games folder manifest failed to $action: ${error.message}", error)
            }
        }
    }

    /** The manifest entries in [folder] for games the library doesn't have yet. */
    suspend fun scan(folder: Uri): List<GameManifestEntry> = withContext(Dispatchers.IO) {
        try {
            val root = DocumentFile.fromTreeUri(context, folder)
                ?.takeIf(DocumentFile::isDirectory) ?: return@withContext emptyList()
            val children = root.listFiles().filter(DocumentFile::isDirectory)
            val entriesByName = children.mapNotNull { child ->
                child.name?.let { it to child }
            }.toMap()
            // Index entries whose game folder is gone are ignored.
            val indexed = readIndex(root)
                .filter { it.id in entriesByName }
            // Game folders the index lacks are read from their own manifest,
            // after the indexed ones.
            val indexedIds = indexed.map { it.id }.toSet()
            // A folder without a readable manifest yields nothing.
            val folderOnly = (entriesByName.keys - indexedIds).mapNotNull { orphan ->
                entriesByName[orphan]?.let(::readGameManifest)
            }
            (indexed + folderOnly).filter { isMissingFromLibrary(it) }
        } catch (error: Throwable) {
            Log.e(TAG, "Could not read the games folder manifest: ${error.message}", error)
            emptyList()
        }
    }

    /**
     * Puts [entries] back into the library. Art shelved in the games folder is
     * carried across. Returns how many were restored; the index is rebuilt when
     * any were.
     */
    suspend fun restore(entries: List<GameManifestEntry>): Int = withContext(Dispatchers.IO) {
        // With no configured folder the entries are still restored, only without their shelved
        // art.
        val root = configuredRoot()
        val restored = entries.count { entry ->
            try {
                restoreEntry(entry, root)
            } catch (error: Throwable) {
                Log.e(TAG, "Could not restore ${entry.id} from the games folder manifest: ${error.message}", error)
                false
            }
        }
        // Runs under the lock, so it re-emits manifests for the restored rows too.
        if (restored > 0) {
            rebuild()
        }
        restored
    }

    private suspend fun restoreEntry(entry: GameManifestEntry, root: DocumentFile?): Boolean {
        // A game that's already in the library stays as it stands.
        if (!isMissingFromLibrary(entry)) return false

        val folder = root?.findFile(entry.id)?.takeIf(DocumentFile::isDirectory)
        // Restored art goes into app-private storage, named "<id>.cover" or "<id>.banner".
        val foldersArt = File(context.filesDir, "custom-metadata")
        // Carry the shelved art across for custom and official games alike.
        val coverPath = restoreImage(folder, entry.cover, foldersArt, entry.id + MANIFEST_COVER_SUFFIX)
        val bannerPath = restoreImage(folder, entry.banner, foldersArt, entry.id + MANIFEST_BANNER_SUFFIX)
        if (entry.custom) {
            restoreCustom(entry, coverPath)
        } else {
            restoreOfficial(entry, coverPath)
        }
        // Custom games always get their metadata back; official ones only when
        // the manifest carried an override.
        if (entry.custom || entry.metadataAt > 0) {
            customMetadataDao.upsert(
                CustomMetadataEntity(
                    gameId = entry.id,
                    title = entry.title,
                    description = entry.description,
                    developer = entry.developer,
                    publisher = entry.publisher,
                    releaseDate = entry.releaseDate,
                    tags = entry.tags,
                    coverPath = coverPath,
                    updatedAt = System.currentTimeMillis(),
                    bannerPath = bannerPath,
                ),
            )
        }
        return true
    }

    private suspend fun restoreOfficial(entry: GameManifestEntry, coverPath: String) {
        // The game row is only added when the library doesn't know the id yet.
        if (gameDao.gamesByIds(listOf(entry.id)).isEmpty()) {
            gameDao.upsertAll(
                listOf(
                    GameEntity(
                        entry.id,
                        entry.title,
                        emptyList(),
                        entry.description,
                        entry.developer,
                        entry.publisher,
                        "",
                        "arcade",
                        entry.platform,
                        "",
                        entry.releaseDate,
                        entry.tags,
                        entry.sourceUrl,
                        entry.remoteSwfUrl,
                        "",
                        // Falls back to the cover restored from the games folder.
                        entry.logoUrl.ifBlank { coverPath },
                        entry.screenshotUrl,
                        "",
                        "",
                        null,
                    ),
                ),
            )
        }
        // Marks the game installed with the id as its file path and its size as both done and
        // total.
        downloadStateDao.upsert(
            DownloadStateEntity(
                entry.id,
                "installed",
                entry.id,
                entry.bytes,
                entry.bytes,
                entry.installedAt.takeIf { it > 0 } ?: System.currentTimeMillis(),
                "",
            ),
        )
    }

    private suspend fun restoreCustom(entry: GameManifestEntry, coverPath: String) {
        customGameDao.upsert(
            CustomGameEntity(
                entry.id,
                entry.title,
                entry.developer,
                entry.description,
                // The file path is the game id.
                entry.id,
                entry.logoUrl.ifBlank { coverPath },
                entry.sha256,
                entry.sourceUrl,
                entry.portalId,
                entry.remoteSwfUrl,
                "",
                "",
                entry.installedAt.takeIf { it > 0 } ?: System.currentTimeMillis(),
                entry.platform,
                entry.entryPath,
                entry.projectId,
            ),
        )
    }

    /**
     * Writes a game's manifest unless [existing] already matches it, shelving
     * local art beside it, and returns what was persisted.
     */
    internal fun writeGameManifest(
        gameDir: DocumentFile,
        fresh: GameManifestEntry,
        existing: GameManifestEntry?,
    ): GameManifestEntry {
        // Nothing about this game changed, so the file on disk is already right.
        val stored = storedForm(fresh)
        // Both sides are in stored form, since the manifest on disk holds the shelved art names
        // rather than local paths; when they match, neither the manifest nor the art is rewritten.
        if (stored == existing) return stored
        // Local art is copied into the game's folder.
        if (stored.cover == coverFileName) {
            // Art is copied before the manifest that names it is written.
            storeImage(gameDir, coverFileName, fresh.cover)
        }
        if (stored.banner == bannerFileName) {
            storeImage(gameDir, bannerFileName, fresh.banner)
        }
        writeDocument(gameDir, gameFileName, json.encodeToString(stored))
        return stored
    }

    internal fun writeIndex(root: DocumentFile, games: List<GameManifestEntry>) {
        writeDocument(
            directory = root,
            name = indexFileName,
            text = json.encodeToString(
                LibraryManifest(
                    updatedAt = System.currentTimeMillis(),
                    games = sorted(games),
                ),
            ),
        )
    }

    /** True if no custom game matches [entry] by id, hash, portal or project, and it isn't installed. */
    private suspend fun isMissingFromLibrary(entry: GameManifestEntry): Boolean {
        if (customGameDao.find(entry.id) != null) return false
        // Blank hashes, portal ids and project ids are skipped so empty values never match each
        // other.
        if (entry.sha256.isNotBlank() && customGameDao.findBySha256(entry.sha256) != null) return false
        if (entry.portalId.isNotBlank() && customGameDao.findByPortalId(entry.portalId) != null) return false
        if (entry.projectId.isNotBlank() && customGameDao.findByProjectId(entry.projectId) != null) return false
        // Anything not already installed counts as missing.
        return downloadStateDao.find(entry.id)?.status != "installed"
    }

    /**
     * Builds the manifest entry for one game, or null if it is no longer known.
     * A positive [bytes] wins over the recorded download size.
     */
    internal suspend fun entryFor(gameId: String, bytes: Long): GameManifestEntry? {
        val metadata = customMetadataDao.find(gameId)
        val downloadState = downloadStateDao.find(gameId)
        // A positive bytes argument wins, then the download state's size, then 0.
        val weight = bytes.takeIf { it > 0 } ?: downloadState?.bytes ?: 0L

        // A custom game with this id takes precedence over an official one.
        val entry = customGameDao.find(gameId)?.let { custom ->
            GameManifestEntry(
                id = custom.id,
                title = custom.title,
                platform = custom.platform,
                custom = true,
                developer = custom.developer,
                description = custom.description,
                entryPath = custom.entryPath,
                sha256 = custom.sha256,
                sourceUrl = custom.sourceUrl,
                portalId = custom.portalId,
                projectId = custom.projectId,
                remoteSwfUrl = custom.remoteSwfUrl,
                logoUrl = custom.coverPath.takeIf { it.startsWith("http", ignoreCase = true) }.orEmpty(),
                bytes = weight,
                installedAt = custom.createdAt,
            )
        } ?: gameDao.gamesByIds(listOf(gameId)).firstOrNull()?.let { game ->
            GameManifestEntry(
                id = game.id,
                title = game.title,
                platform = game.platform,
                custom = false,
                developer = game.developer,
                publisher = game.publisher,
                description = game.description,
                releaseDate = game.releaseDate,
                tags = game.tags,
                sourceUrl = game.source,
                remoteSwfUrl = game.launchCommand,
                logoUrl = game.logoUrl,
                screenshotUrl = game.screenshotUrl,
                bytes = weight,
                installedAt = downloadState?.updatedAt ?: 0L,
            )
        } ?: return null

        // Non-blank overrides win over the library's own values; the art comes
        // from the overrides alone.
        return entry.copy(
            title = metadata?.title?.takeIf(String::isNotBlank) ?: entry.title,
            developer = metadata?.developer?.takeIf(String::isNotBlank) ?: entry.developer,
            publisher = metadata?.publisher?.takeIf(String::isNotBlank) ?: entry.publisher,
            description = metadata?.description?.takeIf(String::isNotBlank) ?: entry.description,
            releaseDate = metadata?.releaseDate?.takeIf(String::isNotBlank) ?: entry.releaseDate,
            tags = metadata?.tags?.takeIf(List<*>::isNotEmpty) ?: entry.tags,
            cover = metadata?.coverPath.orEmpty(),
            banner = metadata?.bannerPath.orEmpty(),
            metadataAt = metadata?.updatedAt ?: 0L,
        )
    }

    /** The user-chosen games folder, if one is configured and still writable. */
    internal suspend fun configuredRoot(): DocumentFile? {
        val uri = settingsRepository.settings.first().gamesLocationUri
        // A blank setting or a folder that can no longer be written gives null, and every pass
        // then does nothing.
        return uri.takeIf(String::isNotBlank)
            ?.let { DocumentFile.fromTreeUri(context, Uri.parse(it)) }
            ?.takeIf { it.isDirectory && it.canWrite() }
    }

    /** The on-disk form of [entry]: local art replaced by the name it is shelved under. */
    internal fun storedForm(entry: GameManifestEntry): GameManifestEntry = entry.copy(
        // A URL is kept as it is; a local file rides along in the game's folder.
        cover = imageReference(entry.cover, coverFileName),
        banner = imageReference(entry.banner, bannerFileName),
    )

    private fun imageReference(value: String, bundledName: String): String = when {
        // A local path that no longer points at a file is dropped, so the manifest never names art
        // that was not shelved.
        value.isBlank() -> ""
        value.startsWith("http", ignoreCase = true) -> value
        File(value).isFile -> bundledName
        else -> ""
    }

    /** Documents sharing a prefix belong to our files, however the provider suffixed the name. */
    private fun findDocument(directory: DocumentFile, name: String): DocumentFile? =
        directory.findFile(name)?.takeIf(DocumentFile::isFile)
            ?: directory.listFiles().firstOrNull { file ->
                file.isFile && file.name.orEmpty().startsWith(name)
            }

    private fun readDocument(file: DocumentFile): String? {
        // Larger documents read as null.
        if (file.length() > MAX_MANIFEST_BYTES) return null
        return runCatching {
            // A failed read also gives null.
            context.contentResolver.openInputStream(file.uri)?.use { it.readBytes().decodeToString() }
        }.getOrNull()
    }

    internal fun readGameManifest(gameDir: DocumentFile): GameManifestEntry? = readDocument(
        findDocument(gameDir, gameFileName) ?: return null,
    )?.let { text ->
        try {
            // An unparsable manifest counts as absent, so the next write replaces it.
            json.decodeFromString<GameManifestEntry>(text)
        } catch (_: Throwable) {
            null
        }
    }

    internal fun readIndex(root: DocumentFile): List<GameManifestEntry> {
        val text = readDocument(findDocument(root, indexFileName) ?: return emptyList())
            ?: return emptyList()
        // An index of another format or a newer version is refused as a whole.
        val parsed = try {
            json.decodeFromString<LibraryManifest>(text)
        } catch (_: Throwable) {
            null
        } ?: return emptyList()
        return if (
            parsed.format != LIBRARY_MANIFEST_FORMAT || parsed.version > LIBRARY_MANIFEST_VERSION
        ) {
            // The next pass then writes an index holding only the games that pass knows about.
            emptyList()
        } else {
            parsed.games
        }
    }

    private fun writeDocument(directory: DocumentFile, name: String, text: String) {
        val document = findDocument(directory, name)
            ?: directory.createFile(MANIFEST_MIME, name)
            ?: error("Could not create $name")
        // Mode "wt" truncates, so a shorter rewrite leaves none of the old document's tail behind.
        context.contentResolver.openOutputStream(document.uri, "wt").use { output ->
            requireNotNull(output).write(text.toByteArray())
        }
    }

    private fun storeImage(gameDir: DocumentFile, name: String, source: String) {
        // Nothing is copied when the source is not a file.
        val file = File(source).takeIf(File::isFile) ?: return
        // Art is optional, so a failed copy is ignored.
        runCatching {
            val document =
                findDocument(gameDir, name) ?: gameDir.createFile(MANIFEST_IMAGE_MIME, name)
                    ?: error("Could not create $name")
            context.contentResolver.openOutputStream(document.uri, "wt").use { output ->
                file.inputStream().use { input -> input.copyTo(requireNotNull(output), STREAM_BUFFER) }
            }
        }
    }

    private fun restoreImage(
        gameDir: DocumentFile?,
        reference: String,
        artDir: File,
        fileName: String,
    ): String {
        // Blank and remote references need no copy and are returned as they are.
        if (reference.isBlank() || reference.startsWith("http", ignoreCase = true)) return reference
        // Shelved art that is missing from the folder restores as no art.
        val document = gameDir?.let { findDocument(it, reference) } ?: return ""
        return runCatching {
            artDir.mkdirs()
            val destination = File(artDir, fileName)
            val base = artDir.canonicalFile
            // The art file name comes from an id read out of the games folder, so an id with
            // separators or ".." must not land outside artDir or replace artDir itself.
            require(destination.canonicalFile.toPath().startsWith(base.toPath()) && destination.canonicalFile != base) {
                "Art name $fileName leaves ${artDir.path}"
            }
            context.contentResolver.openInputStream(document.uri).use { input ->
                destination.outputStream().use { output -> requireNotNull(input).copyTo(output, STREAM_BUFFER) }
            }
            destination.absolutePath
        }.getOrElse {
            // Losing a cover is cosmetic; losing the game record is not.
            ""
        }
    }

    /**
     * Ordering ignores case, e.g. "b", "A" becomes "A", "b", so the index keeps the same order
     * from pass to pass.
     */
    internal fun sorted(games: List<GameManifestEntry>): List<GameManifestEntry> =
        games.sortedBy { it.id.lowercase() }

    companion object {
        private const val TAG = "SwiffLibraryManifest"

        private const val LIBRARY_INDEX_FILE = "swiff-library.json"
        private const val GAME_MANIFEST_FILE = "swiff-game.json"
        private const val MANIFEST_COVER_BASE = "swiff-cover"
        private const val MANIFEST_BANNER_BASE = "swiff-banner"

        private const val MANIFEST_COVER_SUFFIX = ".cover"
        private const val MANIFEST_BANNER_SUFFIX = ".banner"

        private const val LIBRARY_MANIFEST_FORMAT = "swiff_library"
        private const val LIBRARY_MANIFEST_VERSION = 1

        /** Larger documents are not read. */
        private const val MAX_MANIFEST_BYTES = 8L * 1024 * 1024

        private const val MANIFEST_MIME = "application/json"
        private const val MANIFEST_IMAGE_MIME = "image/png"

        /**
         * 64 KiB copy buffer.
         */
        private const val STREAM_BUFFER = 65536
    }
}
