package io.pelnoria.swiff.data.repository

import android.content.Context
import java.io.File
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/** System property naming the release feed; with none set, no update is ever reported. */
const val UPDATE_FEED_URL_PROPERTY = "swiff.updateFeedUrl"

// "v1.3.0" -> [1,3,0]. Only numeric segments matter; tolerate prerelease suffixes.
private fun parseVersion(s: String): List<Int> =
    s.trim().removePrefix("v").substringBefore('-')
        .split('.')
        .map { seg -> seg.takeWhile { it.isDigit() }.toIntOrNull() ?: 0 }

/** True when [current] is a strictly newer version than [candidate]; missing segments count as 0. */
fun isNewerVersion(current: String, candidate: String): Boolean {
    val a = parseVersion(current)
    val b = parseVersion(candidate)
    for (i in 0 until max(a.size, b.size)) {
        val x = a.getOrElse(i) { 0 }
        val y = b.getOrElse(i) { 0 }
        // The first differing segment decides, so "1.3" vs "1.2.9" returns true at 3 vs 2.
        if (x != y) return x > y
    }
    // Equal versions, including "1.2" vs "1.2.0", are not newer.
    return false
}

/**
 * Self-update: reads the newest release from a release feed and downloads its APK into the
 * cache. The feed is a JSON release object, or an array whose first entry is the newest,
 * with `tag_name`, `name`, `body` and `assets` (each with `name`, `browser_download_url` and
 * `size`); the first asset named *.apk is the package.
 */
class UpdateRepository(
    private val context: Context,
    private val httpClient: OkHttpClient,
    private val feedUrl: String = System.getProperty(UPDATE_FEED_URL_PROPERTY).orEmpty(),
) {
    private val updatesDir: File get() = context.cacheDir.resolve("updates")

    private fun currentVersion(): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()

    /** The feed's newest release when it is newer than the installed app, else null. */
    suspend fun latestRelease(): Result<AppRelease?> = withContext(Dispatchers.IO) {
        try {
            if (feedUrl.isBlank()) return@withContext Result.success(null)
            val text = httpClient.newCall(Request.Builder().url(feedUrl).build()).execute().use { response ->
                check(response.isSuccessful) { "Update feed returned ${response.code}" }
                requireNotNull(response.body).string()
            }
            val release = parseRelease(text)
            Result.success(release?.takeIf { isNewerVersion(it.tag, currentVersion()) })
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            Result.failure(error)
        }
    }

    private fun parseRelease(text: String): AppRelease? {
        val json = when (val root = JSONTokener(text).nextValue()) {
            is JSONObject -> root
            is JSONArray -> root.optJSONObject(0) ?: return null
            else -> return null
        }
        val assets = json.optJSONArray("assets") ?: JSONArray()
        val apk = (0 until assets.length())
            .mapNotNull { assets.optJSONObject(it) }
            .firstOrNull { it.optString("name").endsWith(".apk", ignoreCase = true) }
            ?: return null
        return AppRelease(
            tag = json.optString("tag_name"),
            title = json.optString("name").ifBlank { json.optString("tag_name") },
            body = json.optString("body"),
            apkUrl = apk.optString("browser_download_url"),
            apkSize = apk.optLong("size"),
        )
    }

    /** Downloads [release]'s APK, reporting (bytes so far, total) as it goes. */
    suspend fun download(release: AppRelease, onProgress: (Long, Long) -> Unit): Result<File> =
        withContext(Dispatchers.IO) {
            val safeTag = release.tag.filter { it.isLetterOrDigit() || it == '.' || it == '-' || it == '_' }
            val target = updatesDir.resolve("swiff-$safeTag.apk")
            val partial = updatesDir.resolve("swiff-$safeTag.apk.part")
            try {
                updatesDir.mkdirs()
                httpClient.newCall(Request.Builder().url(release.apkUrl).build()).execute().use { response ->
                    check(response.isSuccessful) { "Update download returned ${response.code}" }
                    val body = requireNotNull(response.body)
                    val total = body.contentLength().takeIf { it > 0 } ?: release.apkSize
                    var copied = 0L
                    body.byteStream().use { input ->
                        partial.outputStream().use { output ->
                            val buffer = ByteArray(65536)
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                                copied += read
                                onProgress(copied, total)
                            }
                        }
                    }
                    check(total <= 0 || copied == total) { "Update download is incomplete" }
                }
                target.delete()
                check(partial.renameTo(target)) { "Could not save the update" }
                Result.success(target)
            } catch (error: CancellationException) {
                partial.delete()
                throw error
            } catch (error: Throwable) {
                partial.delete()
                Result.failure(error)
            }
        }

    /** Deletes [file], or every downloaded update when it is null. */
    fun deleteDownloaded(file: File? = null) {
        if (file != null) file.delete() else updatesDir.deleteRecursively()
    }
}
