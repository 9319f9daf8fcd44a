/*
 * Stores, moves, exports, imports and merges per-game savefiles under a root taken from settings:
 * the app-private "Saves" directory when the location URI is blank, otherwise a document tree.
 * Each game maps to one or more namespace strings (scopes), built by saveScopes and the top-level
 * namespace helpers. A record is a data file (.sol, .json or .bin) plus optional sidecars sharing
 * its base name: .key for identity, .runtime for runtime keys and .time for a millisecond stamp.
 * Base names come from savedataBaseName, and the decode helpers reverse it. Copy, move, import and
 * merge read each written data file back and fail if the bytes differ.
 */
package io.pelnoria.swiff.data.runtime

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import io.pelnoria.swiff.data.repository.SettingsRepository
import io.pelnoria.swiff.domain.CatalogPlatform
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.net.URI
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first

/**
 * Limit on one entry's decompressed size in importGameSavefiles (33,554,432 bytes), checked while
 * the entry is still being read.
 */
private const val MAX_SAVE_FILE_BYTES = 32 * 1024 * 1024
/**
 * Limit on the summed size of all kept archive entries (134,217,728 bytes); skipped entries do not
 * count.
 */
private const val MAX_SAVE_ARCHIVE_BYTES = 128 * 1024 * 1024
/**
 * Counts only kept entries; a repeated path replaces its map slot and does not raise the count.
 */
private const val MAX_SAVE_ARCHIVE_FILES = 1024

class SavedataRepository(
    private val context: Context,
    private val settingsRepository: SettingsRepository,
) {
    /**
     * The spare buffer of 16 lets the non-suspending tryEmit in bridge succeed while collectors
     * lag; with no replay, events emitted while nobody collects are lost.
     */
    private val savedataWrites = MutableSharedFlow<SavedataWriteEvent>(extraBufferCapacity = 16)
    val writeEvents: SharedFlow<SavedataWriteEvent> = savedataWrites.asSharedFlow()
    /**
     * The most recently created bridge; bridge deactivates it before replacing it, under the
     * instance lock.
     */
    private var activeBridge: SavedataBridge? = null

    /**
     * Opens the configured root, so an unreadable folder fails through check. A non-blank location
     * then has internal saves drained into it. Returns the stored URI, where empty means internal
     * storage.
     */
    suspend fun validateLocation(): Result<String> =
        runCatching {
            val target = settingsRepository.settings.first().savedataLocationUri
            val targetRoot = root(target)
            // A blank target is the internal directory itself, so there is nothing to move.
            if (target.isNotBlank()) moveInternalSavedata(targetRoot)
            target
        }

    /**
     * A null uri becomes "" and selects internal storage. The copy runs before the setting is
     * saved, so a failed copy keeps the old location. Files in the old location are left in place.
     */
    suspend fun changeLocation(uri: Uri?): Result<Unit> =
        runCatching {
            val current = settingsRepository.settings.first().savedataLocationUri
            val target = uri?.toString().orEmpty()
            // Same location: copying a root onto itself is skipped.
            if (current == target) return@runCatching
            copy(root(current), root(target))
            settingsRepository.setSavedataLocationUri(target)
        }

    /**
     * Runs on the IO dispatcher. Every file in each scope is deleted, sidecars included, but only
     * data files are counted: a scope holding a.sol, a.key and a.time yields 1.
     */
    suspend fun deleteGameSavefiles(
        gameId: String,
        isCustom: Boolean,
        platform: String,
        newgroundsAppId: String = "",
        assetHash: String = "",
        webUrl: String = "",
        scratchProjectId: String = "",
    ): Result<Int> = withContext(Dispatchers.IO) {
        runCatching {
            val scopes = saveScopes(gameId, isCustom, platform, newgroundsAppId, assetHash, webUrl, scratchProjectId)
            val targetRoot = root(settingsRepository.settings.first().savedataLocationUri)
            var deleted = 0
            scopes.distinct().forEach { namespace ->
                val saves = targetRoot.files(namespace)
                // getOrThrow rethrows, so the first failed delete ends the call and earlier
                // deletions stay done.
                saves.forEach { runCatching { targetRoot.delete(it.scope, it.name) }.getOrThrow() }
                targetRoot.deleteEmptyScope(namespace)
                deleted += saves.count { savedataFormatOf(it.name) != null }
            }
            // Custom web shortcuts also keep browser-side storage, which is cleared only after
            // their files are gone.
            if (isCustom && platform.equals(CatalogPlatform.WEB.id, true)) {
                clearWebShortcutData(webUrl).getOrThrow()
            }
            deleted
        }
    }

    /**
     * Runs on the main dispatcher, so both browser clears are called from the main thread.
     */
    private suspend fun clearWebShortcutData(url: String): Result<Unit> = withContext(Dispatchers.Main.immediate) {
        runCatching {
            val uri = android.net.Uri.parse(url.trim())
            // Non-http(s) or blank URLs fail here, and deleteGameSavefiles then reports failure
            // even though the files are already deleted.
            if (uri.scheme !in setOf("http", "https")) error("Web shortcut URL is unavailable")
            WebViewSupport.clearOrigin(context, url)
            SharedGeckoRuntime.clearHost(context, uri.host.orEmpty())
        }
    }

    /**
     * The zip holds every file of the game's scopes, sidecars included, under "scope/readable
     * name~owner.extension". The returned count covers data files only.
     */
    suspend fun exportGameSavefiles(
        target: Uri,
        gameId: String,
        isCustom: Boolean,
        platform: String,
        newgroundsAppId: String = "",
        assetHash: String = "",
        webUrl: String = "",
        scratchProjectId: String = "",
    ): Result<Int> = runCatching {
        val targetRoot = root(settingsRepository.settings.first().savedataLocationUri)
        val saves = saveScopes(gameId, isCustom, platform, newgroundsAppId, assetHash, webUrl, scratchProjectId)
            .distinct()
            .flatMap { targetRoot.files(it) }
        val count = saves.count { savedataFormatOf(it.name) != null }
        // Scopes that hold only sidecars still count as empty.
        if (count <= 0) error("No savefiles found")
        // Mode "wt" truncates any existing content at the target before writing.
        val output = context.contentResolver.openOutputStream(target, "wt") ?: error("Could not open export file")
        output.use { stream ->
            ZipOutputStream(stream.buffered()).use { zip ->
                saves.forEach { entry ->
                    val data = targetRoot.read(entry.scope, entry.name) ?: return@forEach
                    // For a sidecar the extension is not a save format: "abc~r1.time" gives
                    // "time", logical name "abc~r1", owner "r1" and archive name "abc~r1".
                    val format = entry.name.substringAfterLast('.')
                    val logicalName = entry.name.removeSuffix(".$format")
                    val owner = savedataOwnerFromBaseName(logicalName)
                    val archiveName = savedataReadableName(logicalName) + if (owner.isBlank()) "" else "~$owner"
                    zip.putNextEntry(ZipEntry("${entry.scope}/$archiveName.$format"))
                    zip.write(data)
                    zip.closeEntry()
                }
            }
        }
        savedataLog("Savedata exported game=$gameId saves=$count files=${saves.size}")
        count
    }

    suspend fun importGameSavefiles(
        source: Uri,
        gameId: String,
        isCustom: Boolean,
        platform: String,
        newgroundsAppId: String = "",
        assetHash: String = "",
        webUrl: String = "",
        scratchProjectId: String = "",
    ): Result<Int> = runCatching {
        // The archive is read fully into memory first, so nothing is written to the save root if
        // the zip is rejected.
        val input = context.contentResolver.openInputStream(source) ?: error("Could not open import file")
        val entries = linkedMapOf<Pair<String, String>, ByteArray>()
        var totalBytes = 0L
        input.use { stream ->
            ZipInputStream(stream.buffered()).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    // Backslashes are normalized and outer slashes trimmed: "\FLASH_x\a.sol"
                    // becomes "FLASH_x/a.sol".
                    val path = entry.name.replace('\\', '/').trim('/')
                    val pathParts = path.split('/')
                    // A ".." segment rejects the whole archive instead of skipping the entry.
                    if (pathParts.contains("..")) error("Invalid savefile archive")
                    // Directory entries and "__MACOSX" folders are skipped; on the next line "._"
                    // files are skipped as well.
                    if (!entry.isDirectory && "__MACOSX" !in pathParts) {
                        val name = path.substringAfterLast('/')
                        if (savedataFileNameAllowed(name) && !name.startsWith("._")) {
                            // Checked before adding, so the 1025th kept file fails the import.
                            if (entries.size >= MAX_SAVE_ARCHIVE_FILES) error("Savefile archive contains too many files")
                            val output = ByteArrayOutputStream()
                            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                            while (true) {
                                val read = zip.read(buffer)
                                if (read < 0) break
                                // Checked before each write, so the buffer never grows past
                                // MAX_SAVE_FILE_BYTES.
                                if (output.size() + read > MAX_SAVE_FILE_BYTES) error("Savefile is too large")
                                output.write(buffer, 0, read)
                            }
                            val data = output.toByteArray()
                            totalBytes += data.size
                            if (totalBytes > MAX_SAVE_ARCHIVE_BYTES) error("Savefile archive is too large")
                            // Keyed by (directory, file name): "a.sol" at the top level becomes
                            // ("", "a.sol"). Sidecars are later found through the same directory.
                            entries[path.substringBeforeLast('/', "") to name] = data
                        }
                    }
                    zip.closeEntry()
                }
            }
        }
        // Only the newest copy of each save record is imported.
        val imported = entries.mapNotNull { (key, data) ->
            val format = savedataFormatOf(key.second) ?: return@mapNotNull null
            val logicalName = key.second.removeSuffix(".$format")
            // The .key text is parsed by savedataIdentity: "runtime:<id>\n<canonical>" or a bare
            // canonical meaning Ruffle.
            val identity = entries[key.first to "$logicalName.key"]?.decodeToString()?.let(::savedataIdentity)
            // Without a .key sidecar, the owner comes from the "~" suffix and the canonical from
            // the decoded name.
            val runtimeId = identity?.runtimeId ?: savedataOwnerFromBaseName(logicalName)
            val canonical = identity?.canonical ?: "path|${savedataReadableName(logicalName)}"
            val normalizedCanonical = normalizeSavedataCanonical(canonical).takeIf { it.isNotBlank() } ?: return@mapNotNull null
            // A missing or non-numeric .time stamp counts as the moment of import.
            val modifiedAt = entries[key.first to "$logicalName.time"]?.decodeToString()?.toLongOrNull()
                ?: System.currentTimeMillis()
            // The format comes from the bytes, not the extension: a .bin file starting with "{" is
            // imported as json.
            ImportedSavedata(runtimeId, normalizedCanonical, data, savedataDataFormat(data), entries[key.first to "$logicalName.runtime"] ?: ByteArray(0), modifiedAt)
        }.groupBy { Triple(savedataRecordOwner(it.format, it.runtimeId), it.canonical, it.format) }
            .mapValues { (_, group) -> group.maxBy { it.modifiedAt } }
            .values
        if (imported.isEmpty()) error("No valid savefiles found")
        val targetRoot = root(settingsRepository.settings.first().savedataLocationUri)
        val scopes = saveScopes(gameId, isCustom, platform, newgroundsAppId, assetHash, webUrl, scratchProjectId)
        imported.forEach { entry ->
            val scope = (if (entry.format == "sol") scopes.firstOrNull { it.startsWith("FLASH_") || it.startsWith("C_FLASH_") || it.startsWith("NG_FLASH_") || it.startsWith("") } else scopes.firstOrNull { it.startsWith("HTML5_") || it.startsWith("NG_HTML5_") || it.startsWith("C_WEB_") || it.startsWith("SHOCKWAVE_") || it.startsWith("C_SHOCKWAVE_") }) ?: scopes.first()
            // The stored name is rebuilt from canonical and owner; archive file names are not
            // reused.
            val logicalName = savedataBaseName(entry.canonical, entry.runtimeId, entry.format)
            targetRoot.write(scope, "$logicalName.${entry.format}", entry.data)
            // When the name alone decodes to the canonical, a .key is redundant and removed. For
            // example, "path|a/b" gives "a%2Fb", which decodes back to it.
            if (savedataCanonicalFromBaseName(logicalName) == entry.canonical) targetRoot.delete(scope, "$logicalName.key")
            else targetRoot.write(scope, "$logicalName.key", savedataIdentityValue(entry.canonical, entry.runtimeId).toByteArray())
            // An empty runtime payload writes nothing, so an existing .runtime at that name is
            // kept.
            if (entry.runtimeKeys.isNotEmpty()) targetRoot.write(scope, "$logicalName.runtime", entry.runtimeKeys)
            targetRoot.write(scope, "$logicalName.time", entry.modifiedAt.toString().toByteArray())
            val verified = targetRoot.read(scope, "$logicalName.${entry.format}")
            if (verified == null || !verified.contentEquals(entry.data)) error("Could not verify imported savedata")
        }
        savedataLog("Savedata imported game=$gameId saves=${imported.size} runtimeMetadata=${imported.count { it.runtimeKeys.isNotEmpty() }}")
        imported.size
    }

    /**
     * Blank sources, the target itself and duplicates are skipped. Source scopes are read but
     * never modified. Returns the number of records written.
     */
    suspend fun mergeSaveScopes(sourceNamespaces: List<String>, targetNamespace: String): Result<Int> =
        runCatching {
            val targetRoot = root(settingsRepository.settings.first().savedataLocationUri)
            var merged = 0
            sourceNamespaces.filter { it.isNotBlank() && it != targetNamespace }.distinct().forEach { namespace ->
                targetRoot.files(namespace).filter { savedataFormatOf(it.name) != null }.forEach { entry ->
                    val format = savedataFormatOf(entry.name) ?: return@forEach
                    val logicalName = entry.name.removeSuffix(".$format")
                    val data = targetRoot.read(namespace, entry.name) ?: return@forEach
                    val canonicalData = targetRoot.read(namespace, "$logicalName.key")
                    val runtimeKeys = targetRoot.read(namespace, "$logicalName.runtime")
                    // The .time sidecar is preferred over the file's own modified time.
                    val sourceTime = targetRoot.read(namespace, "$logicalName.time")?.decodeToString()?.toLongOrNull() ?: entry.modifiedAt
                    // Falls back from the target's .time to its file time to 0, so a target
                    // without a stamp loses to any stamped source.
                    val targetTime = targetRoot.read(targetNamespace, "$logicalName.time")?.decodeToString()?.toLongOrNull() ?: targetRoot.files(targetNamespace).find { it.name == entry.name }?.modifiedAt ?: 0L
                    // Overwrite the target only when it has no such save or an older one.
                    if (targetRoot.read(targetNamespace, entry.name) == null || sourceTime > targetTime) {
                        targetRoot.write(targetNamespace, entry.name, data)
                        // Without a source .key, the target keeps whatever .key it already had.
                        if (canonicalData != null) targetRoot.write(targetNamespace, "$logicalName.key", canonicalData)
                        if (runtimeKeys != null) targetRoot.write(targetNamespace, "$logicalName.runtime", runtimeKeys)
                        targetRoot.write(targetNamespace, "$logicalName.time", sourceTime.toString().toByteArray())
                        val verified = targetRoot.read(targetNamespace, entry.name)
                        if (verified == null || !verified.contentEquals(data)) error("Could not verify merged savedata")
                        // Runtime keys are verified as well, since they carry the save's runtime
                        // identity.
                        if (runtimeKeys != null) {
                            val verifiedRuntime = targetRoot.read(targetNamespace, "$logicalName.runtime")
                            if (verifiedRuntime == null || !verifiedRuntime.contentEquals(runtimeKeys)) error("Could not verify merged savedata runtime identity")
                        }
                        merged++
                    }
                }
            }
            if (merged > 0) savedataLog("Savedata merged target=$targetNamespace sources=${sourceNamespaces.joinToString(",")} saves=$merged")
            merged
        }

    /**
     * Synchronized so concurrent calls cannot both leave a live bridge. The root is passed as a
     * lambda, so root(location) and its checks run when the bridge calls it, not here.
     */
    @Synchronized
    fun bridge(
        location: String,
        namespace: String,
        legacyNamespaces: List<String>,
        writeLockNamespace: String,
        secondaryNamespaces: List<String> = emptyList(),
        runtime: FlashRuntime? = null,
        runtimeId: String = runtime?.id.orEmpty(),
    ): SavedataBridge {
        // Used only for the log line; the bridge itself receives the raw location.
        val safeLocation = location.ifBlank { "internal" }
        val legacy = legacyNamespaces.joinToString(",")
        savedataLog("Savedata bridge location=$safeLocation namespace=$namespace legacy=$legacy")
        // The previous bridge is deactivated before the new one is created.
        activeBridge?.deactivate()
        return SavedataBridge(
            { root(location) },
            namespace,
            legacyNamespaces,
            writeLockNamespace,
            extraSwfUrls = secondaryNamespaces,
            runtimeId = runtimeId,
            onSaved = { savefiles ->
                savedataWrites.tryEmit(SavedataWriteEvent(namespace, savefiles, System.currentTimeMillis()))
            },
        ).also { activeBridge = it }
    }

    /**
     * Catalog J2ME games get a J2ME scope. Other catalog games get both a Flash and an HTML5
     * scope, so delete and export cover both. Custom games use their URL, asset hash, project id
     * (falling back to the hash) or Newgrounds id. Every branch returns one or more scopes.
     */
    private fun saveScopes(
        gameId: String,
        isCustom: Boolean,
        platform: String,
        newgroundsAppId: String,
        assetHash: String,
        webUrl: String,
        scratchProjectId: String,
    ): List<String> =
        if (!isCustom && platform.equals(CatalogPlatform.J2ME.id, true)) listOf(j2meSaveNamespace(gameId))
        else if (!isCustom) listOf(flashSaveNamespace(gameId), html5SaveNamespace(gameId))
        else if (platform.equals(CatalogPlatform.WEB.id, true)) listOf(webSaveNamespace(webUrl))
        else if (platform.equals(CatalogPlatform.SHOCKWAVE.id, true)) listOf(customShockwaveSaveNamespace(assetHash))
        else if (platform.equals(CatalogPlatform.SCRATCH.id, true)) listOf(scratchSaveNamespace(scratchProjectId.ifBlank { assetHash }))
        else if (platform.equals("HTML5", true)) listOf(if (newgroundsAppId.isBlank()) html5SaveNamespace(gameId) else newgroundsHtml5SaveNamespace(newgroundsAppId))
        else listOf(if (newgroundsAppId.isBlank()) customFlashSaveNamespace(assetHash) else newgroundsCustomSaveNamespace(newgroundsAppId))

    /**
     * Blank means internal storage, created on demand. A tree URI must exist and be readable and
     * writable, or check throws.
     */
    private fun root(location: String): SaveRoot {
        if (location.isBlank()) {
            val dir = context.filesDir.resolve("Saves")
            check(dir.exists() || dir.mkdirs()) { "Could not access app savedata storage" }
            return FileSaveRoot(dir)
        }
        val tree = DocumentFile.fromTreeUri(context, Uri.parse(location))
        check(tree != null && tree.exists() && tree.canRead() && tree.canWrite()) { "Savedata folder is unavailable" }
        return DocumentSaveRoot(context, tree)
    }

    /**
     * Writes a file only when the target lacks it or holds an older one; equal times keep the
     * target. The source is not changed.
     */
    private fun copy(source: SaveRoot, target: SaveRoot) {
        source.files().forEach { entry ->
            val data = source.read(entry.scope, entry.name) ?: return@forEach
            val current = target.files(entry.scope).find { it.name == entry.name }
            if (current == null || entry.modifiedAt > current.modifiedAt) {
                target.write(entry.scope, entry.name, data)
                val written = target.read(entry.scope, entry.name)
                if (written == null || !written.contentEquals(data)) error("Could not verify copied savedata")
            }
        }
    }

    /**
     * Works like copy, but deletes each internal file afterwards.
     */
    private fun moveInternalSavedata(target: SaveRoot) {
        val source = FileSaveRoot(context.filesDir.resolve("Saves"))
        source.files().forEach { entry ->
            val data = source.read(entry.scope, entry.name) ?: return@forEach
            val current = target.files(entry.scope).find { it.name == entry.name }
            if (current == null || entry.modifiedAt > current.modifiedAt) {
                target.write(entry.scope, entry.name, data)
                val written = target.read(entry.scope, entry.name)
                if (written == null || !written.contentEquals(data)) error("Could not verify moved savedata")
                savedataLog("Savedata moved to selected folder scope=${entry.scope} file=${entry.name}")
            }
            // The internal copy is removed even when the selected folder already holds a newer one.
            source.delete(entry.scope, entry.name)
            // The emptiness check runs after each file, so the scope directory is removed once its
            // last file goes.
            source.deleteEmptyScope(entry.scope)
        }
    }
}

/**
 * Maximum length of a base name before its extension.
 */
private const val SAVEDATA_NAME_LIMIT = 180

/**
 * Runtimes whose .sol saves share the empty owner and so count as one record.
 */
val sharedSavedataRuntimes: Set<String> = setOf(
    FlashRuntime.RUFFLE.id,
    FlashRuntime.RUFFLE_NATIVE.id,
    FlashRuntime.OG_PLAYER.id,
    FlashRuntime.WEB_PLAYER.id,
)

/**
 * Data extensions only; .key, .time and .runtime are sidecars, so savedataFormatOf returns null
 * for them.
 */
val savedataFormats: List<String> = listOf("sol", "json", "bin")

/**
 * Keeps lowercase hex only: "AB-12" gives "C_FLASH_ab12".
 */
fun customFlashSaveNamespace(sha256: String): String {
    val clean = sha256.lowercase().filter { it in 'a'..'f' || it in '0'..'9' }
    return "C_FLASH_$clean"
}

fun customShockwaveSaveNamespace(sha256: String): String {
    val clean = sha256.lowercase().filter { it in 'a'..'f' || it in '0'..'9' }
    return "C_SHOCKWAVE_$clean"
}

/**
 * isLetterOrDigit also keeps non-ASCII letters.
 */
fun newgroundsCustomSaveNamespace(movieId: String): String {
    val clean = movieId.filter { it.isLetterOrDigit() || it == '-' || it == '_' }
    return "NG_FLASH_$clean"
}

fun newgroundsHtml5SaveNamespace(movieId: String): String {
    val clean = movieId.filter { it.isLetterOrDigit() || it == '-' || it == '_' }
    return "NG_HTML5_$clean"
}

/**
 * Every character outside [A-Za-z0-9._-] becomes "_": "my game!" gives "FLASH_my_game_".
 */
fun flashSaveNamespace(key: String): String =
    "FLASH_${key.replace(Regex("[^A-Za-z0-9._-]"), "_")}"

fun shockwaveSaveNamespace(key: String): String =
    "SHOCKWAVE_${key.replace(Regex("[^A-Za-z0-9._-]"), "_")}"

fun html5SaveNamespace(key: String): String =
    "HTML5_${key.replace(Regex("[^A-Za-z0-9._-]"), "_")}"

fun j2meSaveNamespace(key: String): String =
    "J2ME_" + key.replace(Regex("[^A-Za-z0-9._-]"), "_")

fun unitySaveNamespace(key: String): String =
    "UNITY_${key.replace(Regex("[^A-Za-z0-9._-]"), "_")}"

fun scratchSaveNamespace(key: String): String =
    "C_SCRATCH_${key.replace(Regex("[^A-Za-z0-9._-]"), "_")}"

fun webSaveNamespace(url: String): String {
    val trimmed = url.trim()
    val withoutScheme = trimmed.substringAfter("://").trimEnd('/')
    val clean = withoutScheme.replace(Regex("[^A-Za-z0-9._-]"), "_")
    val normalized = if (clean.length > 120) "${clean.take(100)}_${sha256(trimmed.toByteArray()).take(16)}" else clean
    return "C_WEB_$normalized"
}

/**
 * useFlashStorage takes precedence over type, and unmatched types fall back to Flash.
 */
fun saveNamespaceFor(type: RuntimeContentType, key: String, useFlashStorage: Boolean): String {
    return when {
        useFlashStorage -> flashSaveNamespace(key)
        type == RuntimeContentType.UNITY -> unitySaveNamespace(key)
        type == RuntimeContentType.SHOCKWAVE -> shockwaveSaveNamespace(key)
        type == RuntimeContentType.HTML5 -> html5SaveNamespace(key)
        else -> flashSaveNamespace(key)
    }
}

/**
 * True for exactly 64 hex characters, in any case.
 */
fun isLegacySaveHash(value: String): Boolean {
    val lower = value.lowercase()
    return lower.length == 64 && lower.all { it in 'a'..'f' || it in '0'..'9' }
}

/**
 * JvmName keeps these extensions from clashing on the JVM with the top-level overloads that take
 * the same parameter type.
 */
@JvmName("sha256OfBytes") fun ByteArray.sha256(): String = sha256(this)
@JvmName("sha256OfFile") fun File.sha256(): String = sha256(this)
@JvmName("sha256OfStream") fun InputStream.sha256(): String = sha256(this)

/**
 * Lowercase hex, two characters per byte, 64 in all.
 */
fun sha256(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

fun sha256(file: File): String =
    file.inputStream().use(::sha256)

fun sha256(stream: InputStream): String {
    val digest = MessageDigest.getInstance("SHA-256")
    // use closes the wrapper and so the caller's stream.
    stream.buffered().use { input ->
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            digest.update(buffer, 0, read)
        }
    }
    return digest.digest().joinToString("") { "%02x".format(it) }
}

/**
 * The first segment is dropped and the last is the file: "a/b/c/save" gives scope "b/c" and
 * "path|b/c/save". A single segment becomes the file with no scope.
 */
fun canonicalSavedataKey(savedataPath: String, gameUrl: String): String {
    val parts = savedataPath.split(*charArrayOf('/', '\\')).filter { it.isNotBlank() }
    val rawScope = parts.drop(1).dropLast(1).joinToString("/")
    val scope = normalizeSavedataPath(rawScope, gameUrl)
    val file = parts.lastOrNull().orEmpty().ifBlank { "save" }
    return "path|${if (scope.isBlank()) "" else "$scope/"}$file"
}

fun runtimeSavedataKey(rawKey: String, gameUrl: String): String {
    val uri = runCatching { URI(gameUrl) }.getOrNull()
    val host = uri?.host.orEmpty()
    val path = uri?.path.orEmpty().trim('/')
    val file = rawKey.substringAfter('|')
    return if (path.isBlank()) "$host/$file" else "$host/$path/$file"
}

/**
 * The .sol case requires more than 16 bytes, 0x00 0xBF at the start and "TCSO" at offsets 6 to 9.
 * JSON is detected from the first 64 bytes, left-trimmed. Empty input is "bin".
 */
fun savedataDataFormat(bytes: ByteArray): String {
    val header = bytes.copyOfRange(0, minOf(bytes.size, 64)).toString(Charsets.UTF_8).trimStart()
    return when {
        bytes.size > 16 &&
            bytes[0] == 0.toByte() &&
            bytes[1] == 0xBF.toByte() &&
            bytes.copyOfRange(6, 10).toString(Charsets.UTF_8) == "TCSO" -> "sol"

        header.startsWith("{") || header.startsWith("[") -> "json"
        else -> "bin"
    }
}

/**
 * Everything up to the first '|' is ignored; all segments but the last form the scope.
 * "path|games/x/save" gives "path|save".
 */
fun normalizeSavedataCanonical(rawKey: String, gameUrl: String = ""): String {
    val parts = rawKey.substringAfter('|').split(*charArrayOf('/', '\\')).filter { it.isNotBlank() }
    val rawScope = parts.dropLast(1).joinToString("/")
    val scope = normalizeSavedataPath(rawScope, gameUrl)
    val file = parts.lastOrNull().orEmpty().ifBlank { "save" }
    return "path|${if (scope.isBlank()) "" else "$scope/"}$file"
}

// Drops scopes that point at served content or repeat the game URL's own directory.
private fun normalizeSavedataPath(scope: String, gameUrl: String = ""): String {
    val clean = scope.trim('/')
    val parts = clean.split(*charArrayOf('/', '\\')).filter { it.isNotBlank() }
    // One matching segment clears the whole scope: "a/assets/b" gives "".
    if (parts.any {
            it == "proxy" || it == "games" ||
                it == "custom" || it == "overrides" ||
                it == "assets" || it == "swfspress" ||
                it.endsWith(".swf", ignoreCase = true) ||
                it.endsWith(".html", ignoreCase = true) ||
                it.endsWith(".htm", ignoreCase = true)
        }) {
        return ""
    }
    val urlParts = runCatching {
        URI(gameUrl).path.orEmpty().trim('/')
            .split(*charArrayOf('/', '\\'))
            .filter { it.isNotBlank() }
    }.getOrDefault(emptyList())
    val lastUrlPart = urlParts.lastOrNull()
    // A last URL segment containing a dot is treated as a file and is not part of the container.
    val urlContainerParts = if (lastUrlPart != null && '.' in lastUrlPart) urlParts.dropLast(1) else urlParts
    if (
        urlContainerParts.isNotEmpty() &&
        parts.isNotEmpty() &&
        urlContainerParts.takeLast(parts.size) == parts
    ) {
        return ""
    }
    val urlContainer = urlContainerParts.joinToString("/")
    // The same URL turns scope "x/y/z" into "z".
    if (urlContainer.isNotBlank() && (clean == urlContainer || clean.startsWith("$urlContainer/"))) {
        return clean.removePrefix(urlContainer).trim('/')
    }
    return parts.joinToString("/")
}

/**
 * "a.sol" gives "sol"; "a.key" and "noext" give null.
 */
fun savedataFormatOf(rawKey: String): String? =
    rawKey.substringAfterLast('.', "").takeIf { it in savedataFormats }

/**
 * Shared Flash runtimes and a blank id share the empty owner for .sol only; other formats keep the
 * runtime id.
 */
fun savedataRecordOwner(format: String, runtimeId: String): String =
    if (format == "sol" && (runtimeId.isBlank() || runtimeId in sharedSavedataRuntimes)) "" else runtimeId

/**
 * Works on UTF-8 bytes: ASCII letters, digits, '.', '_' and '-' stay as they are, and everything
 * else becomes %XX, so "é" gives "%C3%A9". A leading '.' and every '~' are escaped, which keeps
 * the "~owner" suffix unambiguous.
 */
fun encodeSavedataName(value: String): String = buildString {
    value.toByteArray(Charsets.UTF_8).forEachIndexed { index, byte ->
        val code = byte.toInt() and 0xff
        val char = code.toChar()
        val safe = char in 'A'..'Z' || char in 'a'..'z' || char in '0'..'9' ||
            char == '.' || char == '_' || char == '-'
        if (safe && !(index == 0 && char == '.')) append(char)
        else append('%').append("%02X".format(code))
    }
}

fun decodeSavedataName(value: String): String = ByteArrayOutputStream().let { stream ->
    var index = 0
    while (index < value.length) {
        // A '%' without two hex digits after it is copied literally.
        val code = if (value[index] == '%' && index + 3 <= value.length) {
            value.substring(index + 1, index + 3).toIntOrNull(16)
        } else null
        if (code == null) {
            stream.write(value[index].code and 0xff)
            index++
        } else {
            stream.write(code)
            index += 3
        }
    }
    stream.toByteArray().toString(Charsets.UTF_8)
}

/**
 * Non-record names always carry an owner, Ruffle when blank. Names over 180 characters are cut and
 * given "-" plus 8 hex characters of the raw key's hash: a 300-character key with suffix "~abc"
 * gives 167 + 1 + 8 + 4 = 180.
 */
fun savedataBaseName(
    rawKey: String,
    runtimeId: String = FlashRuntime.RUFFLE.id,
    format: String = "",
    isRecord: Boolean = true,
): String {
    val key = rawKey.substringAfter('|').ifBlank { "save" }
    val owner = if (isRecord) {
        savedataRecordOwner(format, runtimeId)
    } else runtimeId.ifBlank { FlashRuntime.RUFFLE.id }
    val suffix = if (owner.isBlank()) "" else "~$owner"
    val encoded = encodeSavedataName(key)
    if (encoded.length + suffix.length <= SAVEDATA_NAME_LIMIT) return "$encoded$suffix"
    val digest = sha256(rawKey.toByteArray()).take(8)
    return "${encoded.take(SAVEDATA_NAME_LIMIT - 9 - suffix.length)}-$digest$suffix"
}

/**
 * A truncated name decodes to a shortened key, so import keeps a .key sidecar for it.
 */
fun savedataCanonicalFromBaseName(baseName: String): String =
    "path|${decodeSavedataName(baseName.substringBeforeLast('~'))}"

fun savedataOwnerFromBaseName(baseName: String): String =
    if ('~' in baseName) baseName.substringAfterLast('~') else ""

/**
 * Legacy names (64 hex characters, then '_') return the text after the first '_' without decoding.
 */
fun savedataReadableName(baseName: String): String =
    if (legacySavedataBaseName(baseName)) baseName.substringAfter('_')
    else decodeSavedataName(baseName.substringBeforeLast('~'))

fun legacySavedataBaseName(baseName: String): Boolean {
    val prefix = baseName.substringBefore('_', "")
    return prefix.length == 64 && prefix.all { it in 'a'..'f' || it in '0'..'9' }
}

/**
 * Text without the "runtime:" header is a bare canonical attributed to Ruffle.
 */
internal fun savedataIdentity(text: String): StoredSavedataIdentity {
    if (!text.startsWith("runtime:")) {
        return StoredSavedataIdentity(FlashRuntime.RUFFLE.id, text)
    }
    val metadata = text.substringBefore('\n')
    val runtimeId = metadata.removePrefix("runtime:").ifBlank { FlashRuntime.RUFFLE.id }
    return StoredSavedataIdentity(runtimeId, text.substringAfter('\n', ""))
}

/**
 * Ruffle and blank ids are stored bare, matching savedataIdentity's default, so a round trip keeps
 * the id.
 */
internal fun savedataIdentityValue(content: String, runtimeId: String): String =
    if (runtimeId == FlashRuntime.RUFFLE.id || runtimeId.isBlank()) content
    else "runtime:$runtimeId\n$content"

/**
 * The receiver holds pending writes and current holds a snapshot. A key is set when it is missing,
 * or when its pending value still equals the snapshot and the new value differs. With snapshot
 * k="a", pending "b" then ignores "c".
 */
fun MutableMap<String, String>.putCurrentSavedataValue(
    current: Map<String, String>,
    key: String,
    value: String,
) {
    val existing = get(key)
    val originalCurrent = current[key]
    if (existing == null || (existing == originalCurrent && value != originalCurrent)) {
        put(key, value)
    }
}

/**
 * Extensions are case-sensitive, so "SAVE.SOL" is rejected.
 */
fun savedataFileNameAllowed(name: String): Boolean =
    name.endsWith(".sol") ||
        name.endsWith(".json") ||
        name.endsWith(".bin") ||
        name.endsWith(".key") ||
        name.endsWith(".time") ||
        name.endsWith(".runtime")

/**
 * Exceptions from Log are swallowed, so logging never fails the calling operation.
 */
internal fun savedataLog(message: String) {
    runCatching { Log.d("Runtime", message) }
}

internal fun savedataError(message: String, throwable: Throwable) {
    runCatching { Log.e("Runtime", message, throwable) }
}
