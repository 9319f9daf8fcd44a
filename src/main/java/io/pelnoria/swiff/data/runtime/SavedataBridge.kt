/*
 * Mirrors a WebView's JSON snapshot of localStorage save values into files under a SaveRoot, and
 * rebuilds that snapshot from disk. The page calls restore() first, which scans the namespace and
 * legacy scopes, picks one record per canonical identity, migrates files into the namespace layout
 * and returns key-to-Base64 JSON. Later sync() calls compare each snapshot with the values map
 * that restore filled, then write or delete data files and their .key, .runtime and .time
 * sidecars. Both entry points are synchronized on the bridge and become no-ops once deactivate()
 * clears the active flag.
 */
package io.pelnoria.swiff.data.runtime

import android.webkit.JavascriptInterface
import java.util.Base64
import java.util.UUID
import org.json.JSONObject

class SavedataBridge internal constructor(
    rootProvider: () -> SaveRoot,
    private val namespace: String,
    scopes: List<String>,
    private val swfUrl: String,
    extraSwfUrls: List<String> = emptyList(),
    private val runtimeId: String = "",
    private val onSaved: (Int) -> Unit = {},
) {
    // The provider runs on the first sync or restore that touches disk, not at construction.
    private val root by lazy(rootProvider)
    // The main URL stays first, and blank or repeated URLs are dropped, so identity lookups never
    // try the same URL twice.
    private val swfUrls = (listOf(swfUrl) + extraSwfUrls).filter(String::isNotBlank).distinct()
    // Only scopes that pass the legacy-hash check and differ from the namespace are scanned and
    // later removed if empty.
    private val legacyScopes = scopes.filter {
        isLegacySaveHash(it) && it != namespace
    }.distinct()
    // Canonical identity to Base64 data as last written or restored; sync uses it both to resolve
    // identities and to find identities that disappeared.
    private val values = linkedMapOf<String, String>()
    // Holds what restore exposed to the page and is passed to putCurrentSavedataValue on every
    // sync.
    private val restoredValues = linkedMapOf<String, String>()
    internal val sessionId = UUID.randomUUID().toString()
    @Volatile
    private var active = true
    // Empty until a snapshot is fully written, so the first sync is never skipped.
    private var lastSnapshotDigest = ""
    private var syncObserved = false

    @JavascriptInterface
    @Synchronized
    fun sync(json: String) {
        if (!active) return
        // The first 12 characters of the snapshot's SHA-256 text identify it; an identical
        // snapshot returns here without touching disk.
        val snapshotDigest = json.toByteArray().sha256().take(12)
        if (snapshotDigest == lastSnapshotDigest) return
        runCatching {
            val incoming = JSONObject(json)
            // Several localStorage keys can map to one savedata identity.
            val nextValues = linkedMapOf<String, String>()
            val keysByIdentity = linkedMapOf<String, MutableSet<String>>()
            var changedCount = 0
            var failedCount = 0
            savedataLog(
                "Savedata snapshot namespace=$namespace entries=${incoming.length()} " +
                    "chars=${json.length} digest=$snapshotDigest previous=${lastSnapshotDigest.ifBlank { "none" }}",
            )
            incoming.keys().forEach { key ->
                val value = incoming.optString(key)
                // Blank values are skipped, so a key whose value became blank is treated as
                // removed and its files are deleted below.
                if (value.isNotBlank()) {
                    // Extra URLs are tried last-first, then the main URL; the first candidate
                    // already known from restore or starting with "swf|" wins, otherwise the main
                    // URL's form is used.
                    val identity = swfUrls.asReversed().asSequence()
                        .map { canonicalSavedataKey(key, it) }
                        .firstOrNull { it in values || it.startsWith("swf|") }
                        ?: canonicalSavedataKey(key, swfUrl)
                    // Every localStorage key that resolved to this identity is kept, so it can be
                    // stored as an alias in the .runtime sidecar.
                    keysByIdentity.getOrPut(identity) { linkedSetOf() } += key
                    nextValues.putCurrentSavedataValue(restoredValues, identity, value)
                }
            }

            // A blank runtime id falls back to the Ruffle id for file naming.
            val debugRuntimeId = runtimeId.ifBlank { FlashRuntime.RUFFLE.id }
            nextValues.forEach { (identity, encodedData) ->
                runCatching {
                    val data = Base64.getDecoder().decode(encodedData)
                    val format = savedataDataFormat(data)
                    val base = savedataBaseName(identity, debugRuntimeId, format)
                    val fileName = "$base.$format"
                    val nextKey = savedataIdentityValue(identity, debugRuntimeId).toByteArray()
                    // When the base name decodes back to the identity, no .key sidecar is needed.
                    val hasIdentity = savedataCanonicalFromBaseName(base) == identity
                    val existingKey = root.read(namespace, "$base.key")
                    val runtimeKeys = keysByIdentity[identity].orEmpty()
                        .filter { it != runtimeSavedataKey(identity, swfUrl) }
                        .sorted()
                    val nextRuntimeKeys = runtimeKeys.joinToString("\n").toByteArray()
                    val existingRuntimeKeys = root.read(namespace, "$base.runtime")
                    // With a self-describing base name, a leftover .key counts as a change so it
                    // gets deleted; otherwise a missing or different .key does.
                    val identityChanged = if (hasIdentity) {
                        existingKey != null
                    } else {
                        existingKey == null || !existingKey.contentEquals(nextKey)
                    }
                    // A write also happens when the cached value matches but the file on disk is
                    // missing or differs, which repairs files changed outside the bridge.
                    val dataChanged = values[identity] != encodedData ||
                        root.read(namespace, fileName)?.contentEquals(data) != true ||
                        identityChanged
                    // No aliases means a change only if a stale .runtime file still exists.
                    val runtimeKeysChanged = if (runtimeKeys.isEmpty()) {
                        existingRuntimeKeys != null
                    } else {
                        existingRuntimeKeys == null || !existingRuntimeKeys.contentEquals(nextRuntimeKeys)
                    }
                    if (dataChanged) {
                        // Copies of this base in other formats are removed, so one data file
                        // remains per base.
                        savedataFormats.filter { it != format }.forEach { stale ->
                            root.delete(namespace, "$base.$stale")
                        }
                        root.write(namespace, fileName, data)
                        // The `.key` sidecar is only needed when the base name doesn't encode the identity.
                        if (hasIdentity) root.delete(namespace, "$base.key") else root.write(namespace, "$base.key", nextKey)
                        root.write(namespace, "$base.time", System.currentTimeMillis().toString().toByteArray())
                        // Reads the write back; a mismatch throws, which counts the entry as
                        // failed and keeps the digest from being stored.
                        check(root.read(namespace, fileName)?.contentEquals(data) == true) {
                            "Could not verify synced savedata"
                        }
                        savedataLog("Savedata write namespace=$namespace key=$identity file=$fileName bytes=${data.size}")
                        changedCount++
                    }
                    if (runtimeKeysChanged) {
                        if (runtimeKeys.isEmpty()) {
                            root.delete(namespace, "$base.runtime")
                        } else {
                            root.write(namespace, "$base.runtime", nextRuntimeKeys)
                        }
                        savedataLog(
                            "Savedata runtime identity namespace=$namespace key=$identity aliases=${runtimeKeys.size}",
                        )
                    }
                }.onFailure {
                    failedCount++
                    savedataError("Savedata entry failed namespace=$namespace key=$identity: ${it.message}", it)
                }
            }
            (values.keys - nextValues.keys).forEach { identity ->
                savedataFormats.forEach { format ->
                    val base = savedataBaseName(identity, debugRuntimeId, format)
                    root.delete(namespace, "$base.$format")
                    root.delete(namespace, "$base.key")
                    root.delete(namespace, "$base.runtime")
                    root.delete(namespace, "$base.time")
                }
                savedataLog("Savedata delete namespace=$namespace key=$identity")
                changedCount++
            }
            // The cache is replaced even after partial failures, so a retry compares against the
            // new values but still checks disk contents.
            values.clear()
            values += nextValues
            // Only remember the digest when every entry was written, so the same snapshot is retried.
            if (failedCount == 0) lastSnapshotDigest = snapshotDigest
            // Logs the first sync and any sync that changed or failed something, which keeps
            // unchanged repeats quiet.
            if (!syncObserved || changedCount > 0 || failedCount > 0) {
                savedataLog(
                    "Savedata sync namespace=$namespace entries=${incoming.length()} " +
                        "identities=${nextValues.size} changed=$changedCount failed=$failedCount",
                )
                syncObserved = true
            }
            if (changedCount > 0) onSaved(changedCount)
        }.onFailure { savedataError("Savedata sync failed namespace=$namespace: ${it.message}", it) }
    }

    @JavascriptInterface
    @Synchronized
    fun restore(): String {
        // After deactivate() the page receives an empty object.
        if (!active) return "{}"
        return runCatching {
            val restored = JSONObject()
            val restoredKeys = mutableListOf<String>()
            // Both caches are rebuilt from disk, so later syncs compare against exactly what this
            // restore exposed.
            values.clear()
            restoredValues.clear()
            val scanScopes = (listOf(namespace) + legacyScopes).distinct()
            val entries = scanScopes.flatMap { root.files(it) }
            val fileSet = entries.map { it.scope to it.name }.toSet()
            val runtimeId = runtimeId.ifBlank { FlashRuntime.RUFFLE.id }
            // Files with no recorded owner belong to this runtime only when it is one of the
            // shared savedata runtimes.
            fun matchesRuntime(owner: String) =
                if (owner.isBlank()) runtimeId in sharedSavedataRuntimes else owner == runtimeId
            // Only names with a known data format become records; sidecars are handled separately
            // below.
            val records = entries.mapNotNull { entry ->
                val format = savedataFormatOf(entry.name) ?: return@mapNotNull null
                val base = entry.name.removeSuffix(".$format")
                val hasIdentity = entry.scope to "$base.key" in fileSet
                // Files of other runtimes in this scope are skipped, so they are
                // neither restored nor removed.
                if (!hasIdentity && entry.scope == namespace &&
                    !legacySavedataBaseName(base) &&
                    !matchesRuntime(savedataRecordOwner(format, savedataOwnerFromBaseName(base)))
                ) return@mapNotNull null
                val data = root.read(entry.scope, entry.name) ?: return@mapNotNull null
                val fileFormat = savedataDataFormat(data)
                val encodedIdentity = if (hasIdentity) {
                    root.read(entry.scope, "$base.key")?.toString(Charsets.UTF_8)?.let(::savedataIdentity)
                } else null
                // The .key sidecar wins over the base name for both runtime id and canonical
                // identity.
                val fileRuntimeId = encodedIdentity?.runtimeId ?: savedataOwnerFromBaseName(base)
                val canonical = encodedIdentity?.canonical ?: if (legacySavedataBaseName(base)) {
                    // Legacy base names map to a path identity.
                    "path|${base.substringAfter('_')}"
                } else {
                    savedataCanonicalFromBaseName(base)
                }
                // The identity is normalized against each SWF URL, or against "" when none exist,
                // and the form with the fewest '/' characters is kept; a form with one slash beats
                // one with three.
                val preferredCanonical = swfUrls
                    .ifEmpty { listOf("") }
                    .map { normalizeSavedataCanonical(canonical, it) }
                    .minBy { url -> url.count { it == '/' } }
                SavedataRecord(
                    entry.scope,
                    savedataRecordOwner(fileFormat, fileRuntimeId),
                    fileRuntimeId,
                    preferredCanonical,
                    base,
                    fileFormat,
                    format,
                    hasIdentity,
                    data,
                    root.read(entry.scope, "$base.runtime")?.toString(Charsets.UTF_8)
                        ?.lineSequence()?.filter(String::isNotBlank)?.toList().orEmpty(),
                    root.read(entry.scope, "$base.time")?.toString(Charsets.UTF_8)
                        ?.toLongOrNull() ?: entry.modifiedAt,
                )
            }
            // Only records owned by this runtime compete to be the preferred copy and are returned
            // to the page.
            val runtimeRecords = records.filter { matchesRuntime(it.owner) }
            val byCanonical = runtimeRecords.groupBy { it.canonical }
            // Newest save time wins; on a tie, a record from the namespace scope beats one from a
            // legacy scope.
            val preferred = byCanonical.mapValues { (_, group) ->
                group.maxWith(
                    compareBy<SavedataRecord> { it.modifiedAt }
                        .thenBy { if (it.scope == namespace) 1 else 0 },
                )
            }
            // A conflict is a canonical group whose copies hold different bytes; it is only
            // counted for the log.
            val conflicts = byCanonical.values.count { group ->
                group.map { it.data.contentHashCode() }.distinct().size > 1
            }
            // Write each record to its target first, then remove the old layout.
            val migration = runCatching {
                // File names in the namespace at scan time tell writeTo whether a stale .key may
                // need deleting.
                val existingNames = entries.filter { it.scope == namespace }.map { it.name }.toSet()
                // Non-preferred copies that differ from the preferred one in both data and
                // declared runtime are written under a non-canonical name. Other non-preferred
                // copies are not written, so their old files are deleted below. Preferred copies
                // and records of other runtimes are written under the canonical name.
                records.forEach { record ->
                    val verifiedCurrent = runtimeRecords.any { it === record }
                    val target = if (verifiedCurrent &&
                        preferred[record.canonical] !== record &&
                        preferred[record.canonical]?.data?.contentEquals(record.data) != true &&
                        preferred[record.canonical]?.declaredRuntime != record.declaredRuntime
                    ) {
                        // Records other than the preferred one keep their own file only
                        // when they differ from it in both data and runtime.
                        record.writeTo(namespace, existingNames, fileSet, canonicalIdentity = false)
                    } else if (verifiedCurrent && preferred[record.canonical] !== record) {
                        savedataBaseName(record.canonical, record.declaredRuntime, record.format)
                    } else {
                        record.writeTo(namespace, existingNames, fileSet, canonicalIdentity = true)
                    }
                    // The old files go away when the record moved scope or base name; when it
                    // stayed in place, only the file under fileFormat is removed if that differs
                    // from format.
                    if (record.scope != namespace || target != record.baseName) {
                        root.delete(record.scope, "${record.baseName}.${record.fileFormat}")
                        root.delete(record.scope, "${record.baseName}.key")
                        root.delete(record.scope, "${record.baseName}.runtime")
                        root.delete(record.scope, "${record.baseName}.time")
                    } else if (record.fileFormat != record.format) {
                        root.delete(record.scope, "${record.baseName}.${record.fileFormat}")
                    }
                }
                // A sidecar with no data file of any format beside it, judged against the scan
                // taken before migration, is deleted.
                entries.filter { savedataFormatOf(it.name) == null }.forEach {
                    val base = it.name.substringBeforeLast('.')
                    // Sidecars without any data file next to them are removed.
                    val hasData = savedataFormats.any { f -> (it.scope to "$base.$f") in fileSet }
                    if (!hasData) root.delete(it.scope, it.name)
                }
                // Legacy scopes are passed to deleteEmptyScope once their files have been moved.
                legacyScopes.forEach(root::deleteEmptyScope)
            }.onFailure {
                savedataError("Savedata migration failed namespace=$namespace: ${it.message}", it)
            }
            // Only preferred records reach the page and the caches.
            preferred.values.forEach { record ->
                val encoded = Base64.getEncoder().encodeToString(record.data)
                values[record.canonical] = encoded
                restoredValues[record.canonical] = encoded
                // Expose the runtime-scoped key and any recorded aliases.
                (listOf(runtimeSavedataKey(record.canonical, swfUrl)) + record.runtimeKeys)
                    .distinct()
                    .forEach { key ->
                        restored.put(key, encoded)
                        restoredKeys += key
                    }
            }
            savedataLog(
                "Savedata restore namespace=$namespace scopes=${scanScopes.joinToString(",")} " +
                    "records=${records.size} identities=${preferred.size} conflicts=$conflicts migrated=${migration.isSuccess} " +
                    "saves=${restored.length()} keys=${restoredKeys.take(6).joinToString("|")}",
            )
            restored.toString()
        }.onFailure { savedataError("Savedata restore failed namespace=$namespace: ${it.message}", it) }
            .getOrDefault("{}")
    }

    // Not synchronized: the volatile flag takes effect for the next sync or restore, while a call
    // already running finishes.
    internal fun deactivate() {
        active = false
    }

    // Copies one record into the destination scope and returns the base name it ended up under,
    // verifying the data file after writing.
    private fun SavedataRecord.writeTo(
        destinationScope: String,
        destinationNames: Set<String>,
        scannedFiles: Set<Pair<String, String>>,
        canonicalIdentity: Boolean,
    ): String {
        val targetBase = savedataBaseName(canonical, declaredRuntime, format, canonicalIdentity)
        // A canonical target keeps a blank runtime id; a non-canonical one falls back to the
        // Ruffle id.
        val targetRuntimeId = if (canonicalIdentity) declaredRuntime else declaredRuntime.ifBlank { FlashRuntime.RUFFLE.id }
        // The main runtime key is left out and the aliases are sorted, the same way sync builds
        // them, so byte comparisons of .runtime contents match.
        val targetRuntimeKeys = runtimeKeys.distinct()
            .filterNot { it == runtimeSavedataKey(canonical, swfUrl) }
            .sorted()
        // A leftover runtime sidecar still has to be cleaned up.
        val staleRuntimeAlias = targetRuntimeKeys.isEmpty() && (scope to "$baseName.runtime") in scannedFiles
        // Nothing is rewritten when the record already sits at its target with a matching
        // extension, no .key and no stale .runtime file.
        if (!keyed && !staleRuntimeAlias && scope == destinationScope && baseName == targetBase && fileFormat == format) {
            return targetBase
        }
        val targetName = "$targetBase.$format"
        val targetIdentity = savedataIdentityValue(canonical, targetRuntimeId).toByteArray()
        // A .key is written only when the target base name cannot be decoded back to the canonical
        // identity.
        val keyChanged = savedataCanonicalFromBaseName(targetBase) != canonical
        val targetRuntimeIdentity = targetRuntimeKeys.joinToString("\n").toByteArray()
        val targetData = data
        val existingData = root.read(destinationScope, targetName)
        // Data is written only when missing or different, which avoids needless writes on repeated
        // restores.
        if (existingData == null || !existingData.contentEquals(targetData)) {
            root.write(destinationScope, targetName, targetData)
        }
        if (keyChanged) {
            root.write(destinationScope, "$targetBase.key", targetIdentity)
        } else if ("$targetBase.key" in destinationNames) {
            root.delete(destinationScope, "$targetBase.key")
        }
        if (targetRuntimeKeys.isEmpty()) {
            root.delete(destinationScope, "$targetBase.runtime")
        } else {
            val oldAliases = root.read(destinationScope, "$targetBase.runtime")
            if (oldAliases == null || !oldAliases.contentEquals(targetRuntimeIdentity)) root.write(destinationScope, "$targetBase.runtime", targetRuntimeIdentity)
        }
        val oldTime = root.read(destinationScope, "$targetBase.time")?.toString(Charsets.UTF_8)?.toLongOrNull()
        // The record's save time is carried over, so the newest-wins choice stays the same on the
        // next restore.
        if (oldTime != modifiedAt) root.write(destinationScope, "$targetBase.time", modifiedAt.toString().toByteArray())
        return if (root.read(destinationScope, targetName)?.contentEquals(targetData) == true) targetBase else error("Could not verify migrated savedata")
    }

}
