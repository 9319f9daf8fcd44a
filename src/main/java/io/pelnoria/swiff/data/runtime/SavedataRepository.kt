package io.pelnoria.swiff.data.runtime

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import io.pelnoria.swiff.data.repository.SettingsRepository
import io.pelnoria.swiff.domain.CatalogPlatform
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first

private const val MAX_SAVE_FILE_BYTES = 32 * 1024 * 1024
private const val MAX_SAVE_ARCHIVE_BYTES = 128 * 1024 * 1024
private const val MAX_SAVE_ARCHIVE_FILES = 1024

class SavedataRepository(
    private val context: Context,
    private val settingsRepository: SettingsRepository,
) {
    private val savedataWrites = MutableSharedFlow<SavedataWriteEvent>(extraBufferCapacity = 16)
    val writeEvents: SharedFlow<SavedataWriteEvent> = savedataWrites.asSharedFlow()
    private var activeBridge: SavedataBridge? = null

    suspend fun validateLocation(): Result<String> =
        runCatching {
            val target = settingsRepository.settings.first().savedataLocationUri
            val targetRoot = root(target)
            if (target.isNotBlank()) moveInternalSavedata(targetRoot)
            target
        }

    suspend fun changeLocation(uri: Uri?): Result<Unit> =
        runCatching {
            val current = settingsRepository.settings.first().savedataLocationUri
            val target = uri?.toString().orEmpty()
            if (current == target) return@runCatching
            copy(root(current), root(target))
            settingsRepository.setSavedataLocationUri(target)
        }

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
                saves.forEach { runCatching { targetRoot.delete(it.scope, it.name) }.getOrThrow() }
                targetRoot.deleteEmptyScope(namespace)
                deleted += saves.count { savedataFormatOf(it.name) != null }
            }
            if (isCustom && platform.equals(CatalogPlatform.WEB.id, true)) {
                clearWebShortcutData(webUrl).getOrThrow()
            }
            deleted
        }
    }

    private suspend fun clearWebShortcutData(url: String): Result<Unit> = withContext(Dispatchers.Main.immediate) {
        runCatching {
            val uri = android.net.Uri.parse(url.trim())
            if (uri.scheme !in setOf("http", "https")) error("Web shortcut URL is unavailable")
            WebViewSupport.clearOrigin(context, url)
            SharedGeckoRuntime.clearHost(context, uri.host.orEmpty())
        }
    }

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
        if (count <= 0) error("No savefiles found")
        val output = context.contentResolver.openOutputStream(target, "") ?: error("Could not open export file")
        output.use { stream ->
            ZipOutputStream(stream.buffered()).use { zip ->
                saves.forEach { entry ->
                    val data = targetRoot.read(entry.scope, entry.name) ?: return@forEach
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
        val input = context.contentResolver.openInputStream(source) ?: error("Could not open import file")
        val entries = linkedMapOf<Pair<String, String>, ByteArray>()
        var totalBytes = 0L
        input.use { stream ->
            ZipInputStream(stream.buffered()).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    val path = entry.name.replace('\\', '/').trim('/')
                    val pathParts = path.split('/')
                    if (pathParts.contains("..")) error("Invalid savefile archive")
                    if (!entry.isDirectory && "__MACOSX" !in pathParts) {
                        val name = path.substringAfterLast('/')
                        if (savedataFileNameAllowed(name) && !name.startsWith("._")) {
                            if (entries.size >= MAX_SAVE_ARCHIVE_FILES) error("Savefile archive contains too many files")
                            val output = ByteArrayOutputStream()
                            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                            while (true) {
                                val read = zip.read(buffer)
                                if (read < 0) break
                                if (output.size() + read > MAX_SAVE_FILE_BYTES) error("Savefile is too large")
                                output.write(buffer, 0, read)
                            }
                            val data = output.toByteArray()
                            totalBytes += data.size
                            if (totalBytes > MAX_SAVE_ARCHIVE_BYTES) error("Savefile archive is too large")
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
            val identity = entries[key.first to "$logicalName.key"]?.decodeToString()?.let(::savedataIdentity)
            val runtimeId = identity?.runtimeId ?: savedataOwnerFromBaseName(logicalName)
            val canonical = identity?.canonical ?: "path|${savedataReadableName(logicalName)}"
            val normalizedCanonical = normalizeSavedataCanonical(canonical).takeIf { it.isNotBlank() } ?: return@mapNotNull null
            val modifiedAt = entries[key.first to "$logicalName.time"]?.decodeToString()?.toLongOrNull()
                ?: System.currentTimeMillis()
            ImportedSavedata(runtimeId, normalizedCanonical, data, savedataDataFormat(data), entries[key.first to "$logicalName.runtime"] ?: ByteArray(0), modifiedAt)
        }.groupBy { Triple(savedataRecordOwner(it.format, it.runtimeId), it.canonical, it.format) }
            .mapValues { (_, group) -> group.maxBy { it.modifiedAt } }
            .values
        if (imported.isEmpty()) error("No valid savefiles found")
        val targetRoot = root(settingsRepository.settings.first().savedataLocationUri)
        val scopes = saveScopes(gameId, isCustom, platform, newgroundsAppId, assetHash, webUrl, scratchProjectId)
        imported.forEach { entry ->
            val scope = (if (entry.format == "") scopes.firstOrNull { it.startsWith("FLASH_") || it.startsWith("C_FLASH_") || it.startsWith("NG_FLASH_") || it.startsWith("") } else scopes.firstOrNull { it.startsWith("HTML5_") || it.startsWith("NG_HTML5_") || it.startsWith("C_WEB_") || it.startsWith("SHOCKWAVE_") || it.startsWith("C_SHOCKWAVE_") }) ?: scopes.first()
            val logicalName = savedataBaseName(entry.canonical, entry.runtimeId, entry.format)
            targetRoot.write(scope, "$logicalName.${entry.format}", entry.data)
            if (savedataCanonicalFromBaseName(logicalName) == entry.canonical) targetRoot.delete(scope, "$logicalName.key")
            else targetRoot.write(scope, "$logicalName.key", savedataIdentityValue(entry.canonical, entry.runtimeId).toByteArray())
            if (entry.runtimeKeys.isNotEmpty()) targetRoot.write(scope, "$logicalName.runtime", entry.runtimeKeys)
            targetRoot.write(scope, "$logicalName.time", entry.modifiedAt.toString().toByteArray())
            val verified = targetRoot.read(scope, "$logicalName.${entry.format}")
            if (verified == null || !verified.contentEquals(entry.data)) error("Could not verify imported savedata")
        }
        savedataLog("Savedata imported game=$gameId saves=${imported.size} runtimeMetadata=${imported.count { it.runtimeKeys.isNotEmpty() }}")
        imported.size
    }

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
                    val sourceTime = targetRoot.read(namespace, "$logicalName.time")?.decodeToString()?.toLongOrNull() ?: entry.modifiedAt
                    val targetTime = targetRoot.read(targetNamespace, "$logicalName.time")?.decodeToString()?.toLongOrNull() ?: targetRoot.files(targetNamespace).find { it.name == entry.name }?.modifiedAt ?: 0L
                    // Overwrite the target only when it has no such save or an older one.
                    if (targetRoot.read(targetNamespace, entry.name) == null || sourceTime > targetTime) {
                        targetRoot.write(targetNamespace, entry.name, data)
                        if (canonicalData != null) targetRoot.write(targetNamespace, "$logicalName.key", canonicalData)
                        if (runtimeKeys != null) targetRoot.write(targetNamespace, "$logicalName.runtime", runtimeKeys)
                        targetRoot.write(targetNamespace, "$logicalName.time", sourceTime.toString().toByteArray())
                        val verified = targetRoot.read(targetNamespace, entry.name)
                        if (verified == null || !verified.contentEquals(data)) error("Could not verify merged savedata")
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
        val safeLocation = location.ifBlank { "internal" }
        val legacy = legacyNamespaces.joinToString(",")
        savedataLog("Savedata bridge location=$safeLocation namespace=$namespace legacy=$legacy")
        activeBridge?.deactivate()
        return SavedataBridge(
            { root(location) },
            namespace,
            legacyNamespaces,
            writeLockNamespace,
            secondaryNamespaces = secondaryNamespaces,
            runtimeId = runtimeId,
            onWrite = { savefiles ->
                savedataWrites.tryEmit(SavedataWriteEvent(namespace, savefiles, System.currentTimeMillis()))
            },
        ).also { activeBridge = it }
    }

    private fun saveScopes(
        gameId: String,
        isCustom: Boolean,
        platform: String,
        newgroundsAppId: String,
        assetHash: String,
        webUrl: String,
        scratchProjectId: String,
    ): List<String> =
        if (!isCustom) listOf(flashSaveNamespace(gameId), html5SaveNamespace(gameId))
        else if (platform.equals(CatalogPlatform.WEB.id, true)) listOf(webSaveNamespace(webUrl))
        else if (platform.equals(CatalogPlatform.SCRATCH.id, true)) listOf(scratchSaveNamespace(scratchProjectId.ifBlank { assetHash }))
        else if (platform.equals("HTML5", true)) listOf(if (newgroundsAppId.isBlank()) html5SaveNamespace(gameId) else newgroundsHtml5SaveNamespace(newgroundsAppId))
        else listOf(if (newgroundsAppId.isBlank()) customFlashSaveNamespace(assetHash) else newgroundsCustomSaveNamespace(newgroundsAppId))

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
            source.deleteEmptyScope(entry.scope)
        }
    }
}
