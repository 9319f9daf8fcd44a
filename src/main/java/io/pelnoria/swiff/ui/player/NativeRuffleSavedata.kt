/*
 * Mirrors the .sol files under folder to and from a SavedataBridge as a JSON object that maps each
 * relative path without its extension to Base64 contents. restore writes the bridge's data into
 * the folder, start schedules sync every five seconds on one daemon thread, and stop shuts that
 * thread down and runs a final sync. sync uploads the whole set only when a fingerprint of paths,
 * sizes and modification times differs from the one recorded after the last restore or upload.
 */
package io.pelnoria.swiff.ui.player

import android.util.Log
import io.pelnoria.swiff.data.runtime.SavedataBridge
import org.json.JSONObject
import java.io.File
import java.util.Base64
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

private const val SYNC_INTERVAL_SECONDS = 5L
private const val TAG = "RuffleNative"

class NativeRuffleSavedata(
    private val folder: File,
    private val bridge: SavedataBridge,
) {
    private var executor: ScheduledExecutorService? = null
    /**
     * Empty until restore or the first successful sync records a fingerprint.
     */
    private var fingerprint = ""

    fun restore() {
        runCatching {
            val json = JSONObject(bridge.restore())
            var changed = 0
            json.keys().asSequence().forEach { key ->
                val contents = json.optString(key).takeIf { it.isNotBlank() }
                val target = contents?.let { resolve(key) } ?: return@forEach
                val bytes = Base64.getDecoder().decode(contents)
                // Files whose bytes already match are left alone, so their modification times, and
                // the fingerprint, do not change.
                if (!target.isFile || !target.readBytes().contentEquals(bytes)) {
                    target.parentFile?.mkdirs()
                    target.writeBytes(bytes)
                    changed += 1
                }
            }
            // Recording the fingerprint after writing stops the next sync from sending the
            // restored files straight back.
            fingerprint = fingerprint()
            Log.i(TAG, "Savedata restored files=$changed of ${json.length()}")
        }.onFailure { Log.e(TAG, "Savedata restore failed: ${it.message}", it) }
    }

    fun start() {
        // A second start while the executor is running is ignored.
        if (executor != null) return
        executor = Executors.newSingleThreadScheduledExecutor {
            Thread(it, "Ruffle Native savedata").apply { isDaemon = true }
        }.also {
            it.scheduleWithFixedDelay(
                ::sync,
                SYNC_INTERVAL_SECONDS,
                SYNC_INTERVAL_SECONDS,
                TimeUnit.SECONDS,
            )
        }
    }

    fun stop() {
        executor?.shutdownNow()
        executor = null
        sync()
    }

    @Synchronized
    fun sync() {
        runCatching {
            val current = fingerprint()
            // This return leaves sync at once; the fingerprint is updated only after bridge.sync
            // returns, so a failed upload is retried on the next tick.
            if (current == fingerprint) return
            val objects = JSONObject()
            sharedObjects().forEach { (key, file) ->
                objects.put(key, Base64.getEncoder().encodeToString(file.readBytes()))
            }
            bridge.sync(objects.toString())
            fingerprint = current
        }.onFailure { Log.e(TAG, "Savedata sync failed: ${it.message}", it) }
    }

    private fun sharedObjects(): List<Pair<String, File>> {
        if (!folder.isDirectory) return emptyList()
        return folder.walkTopDown()
            .filter { it.isFile && it.name.endsWith(".sol", ignoreCase = true) }
            .mapNotNull { file ->
                file.relativeToOrNull(folder)
                    ?.invariantSeparatorsPath
                    // strip the four-character ".sol" extension, whatever its case
                    ?.dropLast(4)
                    ?.takeIf(String::isNotBlank)
                    ?.let { key -> key to file }
            }
            .toList()
    }

    /**
     * Sorting makes the result independent of walk order; one entry looks like "a/b:120:5000".
     */
    private fun fingerprint(): String = sharedObjects()
        .map { (key, file) -> "$key:${file.length()}:${file.lastModified()}" }
        .sorted()
        .joinToString("|")

    /**
     * "game//save" resolves to folder/game/save.sol, because empty segments from doubled slashes
     * are dropped.
     */
    private fun resolve(key: String): File? {
        val segments = key.split("/").filter(String::isNotBlank)
        if (segments.isEmpty() || segments.any { it == "." || it == ".." }) return null
        return File(folder, "${segments.joinToString("/")}.sol")
    }
}
