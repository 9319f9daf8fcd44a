/*
 * Mirrors files between disk and a JSON object mapping path keys to base64 contents. The path
 * prefix picks the root: none for shared objects, or __drive_s__, __profile__ or __unity__. Each
 * sync compares a fingerprint of paths, sizes and modification times with the last recorded one,
 * and sends a full snapshot only when they differ. Call restore before start, because a failed
 * restore sets restoreFailed and blocks every sync until a later restore succeeds.
 */
package io.pelnoria.swiff.linux

import android.util.Log
import io.pelnoria.swiff.data.runtime.SavedataBridge
import java.io.File
import java.net.URI
import java.util.Base64
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import org.json.JSONObject

private const val DefaultStore = "SWIFF0001"
private const val SYNC_INTERVAL_SECONDS = 5L
private const val TAG = "Linux"

/**
 * Persists the guest Flash Player's saved data (Local Shared Objects), plus
 * optional save-file, browser-profile and Unity data directories, through a
 * key-value map held by [SavedataBridge].
 *
 * Shared objects live under:
 *
 *     {dir}/AppData/Roaming/Macromedia/Flash Player/\#SharedObjects/\*
 *
 * `restore()` seeds the directories from the key-value map;
 * a 5 s poller base64-encodes all tracked files into [SavedataBridge.sync]
 * whenever their fingerprint has changed.
 */
class LinuxSavedata(
    dir: File,
    private val bridge: SavedataBridge,
    location: String,
    private val saveFiles: File? = null,
    private val browserProfile: File? = null,
    private val unityData: File? = null,
) {
    private val sharedObjects = File(
        dir,
        "AppData/Roaming/Macromedia/Flash Player/#SharedObjects",
    )

    /** Scope: `{host}/{path}/`, or `localhost/{path}/` for Windows drive paths. */
    private val scope: String = runCatching {
        if (location.contains(":\\")) {
            "localhost/" + location.substringAfter(":\\").replace('\\', '/') + "/"
        } else {
            val uri = URI(location)
            (uri.host ?: "localhost") + uri.path + "/"
        }
    }.getOrDefault("")

    private var executor: ScheduledExecutorService? = null
    /**
     * Set after each successful restore or sync. It starts empty, so when no files are tracked
     * fingerprint() also returns "" and sync sends nothing.
     */
    private var fingerprint: String = ""
    /**
     * Written by restore and read by sync, which runs on the executor thread or a flush thread.
     */
    @Volatile
    private var restoreFailed = false

    /**
     * "a//b/" becomes [a, b]. "a/../b", "./a" and an empty path give null, so a key can never
     * climb out of its root.
     */
    private fun cleanSegments(path: String): List<String>? {
        val segments = path.split('/').filter { it.isNotBlank() }
        if (segments.isEmpty() || segments.any { it == "." || it == ".." }) return null
        return segments
    }

    /**
     * Prefixed keys map under their root, or to null when that root is absent; "__unity__/x/y"
     * becomes unityData/x/y. An unprefixed key in scope becomes sharedObjects/key.sol. Otherwise
     * the first directory name returned by listFiles, or "SWIFF0001" when there is none, is
     * prepended and the scope check is retried.
     */
    private fun resolve(key: String): File? {
        if (key.startsWith("__profile__/")) {
            val rel = cleanSegments(key.removePrefix("__profile__/")) ?: return null
            return browserProfile?.let { File(it, rel.joinToString("/")) }
        }
        if (key.startsWith("__unity__/")) {
            val rel = cleanSegments(key.removePrefix("__unity__/")) ?: return null
            return unityData?.let { File(it, rel.joinToString("/")) }
        }
        if (key.startsWith("__drive_s__/")) {
            val rel = cleanSegments(key.removePrefix("__drive_s__/")) ?: return null
            return saveFiles?.let { File(it, rel.joinToString("/")) }
        }
        val rel = cleanSegments(key)?.joinToString("/") ?: return null
        if (belongsToScope(rel)) return File(sharedObjects, "$rel.sol")
        val relativeToProfileRoot =
            sharedObjects.listFiles()?.firstOrNull { it.isDirectory }?.name ?: "SWIFF0001"
        return "$relativeToProfileRoot/$rel"
            .takeIf(::belongsToScope)
            ?.let { File(sharedObjects, "$it.sol") }
    }

    /**
     * Write the stored map back to the tracked directories.
     * Synchronous.
     */
    fun restore() {
        runCatching {
            val map = JSONObject(bridge.restore())
            // Clears the Unity tree before writing, so Unity files missing from the stored map do
            // not survive. Cache folders are not walked and so are kept.
            unityFiles().forEach(File::delete)
            var written = 0
            val keys = map.keys()
            while (keys.hasNext()) {
                val relPath = keys.next()
                val b64 = map.optString(relPath)
                if (b64.isBlank()) continue
                val target = resolve(relPath) ?: continue
                // Checks only the last path segment; a stored "-wal" or "-journal" entry deletes
                // its target rather than writing it.
                if (transientDatabaseFile(relPath.substringAfterLast('/'))) {
                    target.delete()
                    continue
                }
                // An undecodable value skips only this key instead of failing the whole restore.
                val bytes = runCatching { Base64.getDecoder().decode(b64) }.getOrNull() ?: continue
                // Leaving identical files untouched keeps their lastModified, so unchanged data
                // does not alter the fingerprint.
                if (target.exists() && target.readBytes().contentEquals(bytes)) continue
                target.parentFile?.mkdirs()
                target.writeBytes(bytes)
                written++
            }
            // Records the restored state, so the next sync does not send back what was just
            // written.
            fingerprint = fingerprint()
            restoreFailed = false
            Log.i("Linux", "Savedata restored files=$written/${map.length()}")
        }.onFailure { e ->
            restoreFailed = true
            Log.e("Linux", "Savedata restore failed: ${e.message}", e)
        }
    }

    /** Starts syncing every 5 seconds on a daemon thread. */
    fun start() {
        // Calling start again while already running does nothing.
        if (executor != null) return
        executor = Executors.newSingleThreadScheduledExecutor { r ->
            Thread(r, "Linux savedata").apply { isDaemon = true }
        }.apply {
            // First run after 5 s, then 5 s after each run finishes.
            scheduleWithFixedDelay({ sync() }, 5, 5, TimeUnit.SECONDS)
        }
    }

    /** Stops the periodic sync and runs a final one. */
    fun stop() {
        // shutdownNow may interrupt a running sync. The final sync then runs on a new thread, and
        // stop returns without waiting for it.
        executor?.shutdownNow()
        executor = null
        flush()
    }

    /** Runs a sync immediately on a background thread. */
    fun flush() {
        // Each call starts a new thread. @Synchronized on sync makes these runs and the scheduled
        // ones take turns.
        Thread({ sync() }, "Linux savedata flush").start()
    }

    /** Copy every tracked file's bytes to the store when the fingerprint has changed. */
    @Synchronized
    fun sync() {
        runCatching {
            // These returns leave sync itself, because the runCatching lambda is inline.
            if (restoreFailed) return
            val currentFingerprint = fingerprint()
            if (currentFingerprint == fingerprint) return
            // Builds a complete snapshot, not a diff: the bridge receives every tracked file on
            // each change.
            val snapshot = JSONObject()
            for ((relPath, file) in trackedFiles()) {
                snapshot.put(relPath, Base64.getEncoder().encodeToString(file.readBytes()))
            }
            bridge.sync(snapshot.toString())
            // Updated only after bridge.sync returns. If it throws, the old fingerprint stays and
            // the next tick tries again.
            fingerprint = currentFingerprint
        }.onFailure { e ->
            Log.e("Linux", "Savedata sync failed: ${e.message}", e)
        }
    }

    /** Every shared-object file under [sharedObjects] that belongs to [scope]. */
    private fun solFiles(): List<File> {
        if (scope.isBlank() || !sharedObjects.isDirectory) return emptyList()
        return sharedObjects.walkTopDown()
            .filter { file ->
                file.isFile &&
                    file.name.endsWith(".sol", ignoreCase = true) &&
                    !transientDatabaseFile(file.name.dropLast(4)) &&
                    key(file) != null
            }
            .toList()
    }

    /**
     * One "key:length:lastModified" entry per file, for example "SWIFF0001/localhost/a/b:120:42".
     * Sorting removes any dependence on walk order, and the entries are joined with "|".
     */
    private fun fingerprint(): String {
        val lsoFingerprint = solFiles().mapNotNull { file ->
            val id = key(file) ?: return@mapNotNull null
            "$id:${file.length()}:${file.lastModified()}"
        }
        val driveFingerprint = saveFiles
            ?.takeIf(File::isDirectory)
            ?.let { root ->
                root.walkTopDown()
                    .filter(File::isFile)
                    .mapNotNull { file ->
                        val relative = file.relativeToOrNull(root)?.invariantSeparatorsPath
                            ?: return@mapNotNull null
                        "__drive_s__/$relative:${file.length()}:${file.lastModified()}"
                    }
            }
            .orEmpty()
        return (lsoFingerprint +
            driveFingerprint +
            profileFiles().mapNotNull { file ->
                val relative = browserProfile?.let { file.relativeToOrNull(it) }
                    ?.invariantSeparatorsPath ?: return@mapNotNull null
                "__profile__/$relative:${file.length()}:${file.lastModified()}"
            } +
            unityFiles().mapNotNull { file ->
                val relative = unityData?.let { file.relativeToOrNull(it) }
                    ?.invariantSeparatorsPath ?: return@mapNotNull null
                "__unity__/$relative:${file.length()}:${file.lastModified()}"
            }).sorted().joinToString("|")
    }

    /**
     * The keys use the same prefixes that resolve routes, so a synced snapshot restores to the
     * same locations.
     */
    private fun trackedFiles(): List<Pair<String, File>> {
        val result = mutableListOf<Pair<String, File>>()
        for (file in solFiles()) {
            key(file)?.let { result += it to file }
        }
        saveFiles?.takeIf(File::isDirectory)?.let { root ->
            for (file in root.walkTopDown().filter(File::isFile)) {
                val relative = file.relativeToOrNull(root)?.invariantSeparatorsPath
                    ?: continue
                result += "__drive_s__/$relative" to file
            }
        }
        for (file in profileFiles()) {
            val relative = browserProfile?.let { file.relativeToOrNull(it) }
                ?.invariantSeparatorsPath ?: continue
            result += "__profile__/$relative" to file
        }
        for (file in unityFiles()) {
            val relative = unityData?.let { file.relativeToOrNull(it) }
                ?.invariantSeparatorsPath ?: continue
            result += "__unity__/$relative" to file
        }
        return result
    }

    /**
     * Path relative to [sharedObjects] without its four-character extension,
     * or null when the file is outside [scope].
     */
    private fun key(file: File): String? {
        // "SWIFF0001/localhost/a.swf/s.sol" gives "SWIFF0001/localhost/a.swf/s" when scope is
        // "localhost/a.swf/".
        val rel = file.relativeToOrNull(sharedObjects)?.invariantSeparatorsPath ?: return null
        if (!belongsToScope(rel)) return null
        val key = rel.dropLast(4)
        return key.ifBlank { null }
    }

    /**
     * Drops the first segment and removes "#/" before the prefix test. A path with no '/' leaves
     * "", which passes only when scope is blank.
     */
    private fun belongsToScope(relativePath: String): Boolean =
        relativePath.substringAfter('/', "").replace("#/", "").startsWith(scope)

    /**
     * Matches SQLite side files, which restore deletes and sync never sends.
     */
    private fun transientDatabaseFile(name: String): Boolean =
        name.endsWith("-wal") || name.endsWith("-journal")

    private fun unityFiles(): List<File> {
        val root = unityData?.takeIf(File::isDirectory) ?: return emptyList()
        // Returning false from onEnter skips any directory named Cache, in any letter case,
        // together with all of its contents.
        return root.walkTopDown()
            .onEnter { !it.name.equals("Cache", ignoreCase = true) }
            .filter(File::isFile)
            .toList()
    }

    private fun profileFiles(): List<File> {
        val profile = browserProfile?.takeIf(File::isDirectory) ?: return emptyList()
        val persistedDatabases = setOf(
            "cookies.sqlite",
            "webappsstore.sqlite",
            "permissions.sqlite",
            "content-prefs.sqlite",
            "storage.sqlite",
        )
        // Keeps files whose name is one of the listed databases at any depth, plus every file
        // under storage/ at the profile root.
        return profile.walkTopDown()
            .filter { file ->
                file.isFile &&
                    !transientDatabaseFile(file.name) &&
                    (file.name in persistedDatabases ||
                        file.relativeTo(profile).invariantSeparatorsPath
                            .startsWith("storage/"))
            }
            .toList()
    }
}
