package io.pelnoria.swiff.data.runtime

import android.os.SystemClock
import android.util.Log
import java.io.File
import java.io.IOException
import java.util.ArrayDeque
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

class Html5PackageDownloader(
    private val client: OkHttpClient,
) {
    @Throws(IOException::class)
    fun download(
        baseUrl: String,
        outputDirectory: File,
        referer: String,
        onBytes: (Long) -> Unit = {},
    ): File? {
        val stableBase = baseUrl.substringBefore('#').substringBefore('?')
        val base = (if (stableBase.endsWith('/')) stableBase else "$stableBase/").toHttpUrlOrNull()
            ?: error("The HTML5 launch URL is invalid")

        val downloadStart = SystemClock.elapsedRealtime()
        Log.d("SwiffDownload", "HTML5 package start host=${base.host} path=${base.encodedPath}")
        // Staging is wiped first so files from an earlier download never mix with this package.
        if (outputDirectory.exists()) {
            val resetStart = SystemClock.elapsedRealtime()
            Log.d("SwiffDownload", "HTML5 staging reset start")
            val deleted = outputDirectory.deleteRecursively()
            Log.d("SwiffDownload", "HTML5 staging reset end deleted=$deleted elapsed=${SystemClock.elapsedRealtime() - resetStart}ms")
        }
        outputDirectory.mkdirs()

        val queue = ArrayDeque<HttpUrl>().apply { add(base) }
        val visited = mutableSetOf<String>()
        var entryDocument: File? = null
        var downloadedBytes = 0L
        var lastProgressBytes = 0L
        var lastProgressAt = 0L
        val buffer = ByteArray(64 * 1024)
        var requestCount = 0
        while (queue.isNotEmpty()) {
            // The limit counts unique keys and is checked before each dequeue, so 30,000 distinct
            // files are the most fetched.
            if (visited.size >= MAX_FILES) error("The HTML5 game contains too many files")
            val url = queue.removeFirst()
            // The dedupe key ignores query and fragment, so "a.js?v=1" and "a.js?v=2" are fetched
            // once because both map to the same file on disk.
            val key = url.newBuilder().query(null).fragment(null).build().toString()
            if (!visited.add(key)) continue
            if (requestCount < 10 || requestCount % 100 == 0) {
                Log.d(
                    "SwiffDownload",
                    "HTML5 request index=$requestCount queue=${queue.size} visited=${visited.size} bytes=$downloadedBytes path=${url.encodedPath.takeLast(180)}",
                )
            }
            val requestStart = SystemClock.elapsedRealtime()

            client.newCall(
                Request.Builder()
                    .url(url)
                    .header("User-Agent", USER_AGENT)
                    .header("Referer", referer)
                    .build(),
            ).execute().use { response ->
                if (!response.isSuccessful) {
                    Log.d(
                        "SwiffDownload",
                        "HTML5 response index=$requestCount code=${response.code} elapsed=${SystemClock.elapsedRealtime() - requestStart}ms path=${response.request.url.encodedPath.takeLast(180)}",
                    )
                    // Only a failure before the entry document is stored aborts; later failing
                    // dependencies are skipped.
                    if (entryDocument != null) return@use
                    throw IllegalStateException("HTML5 content returned HTTP ${response.code}")
                }
                val finalUrl = response.request.url
                // A redirect outside the base is kept as index.html only for the first document;
                // later ones are discarded.
                val relativePath = relativePath(base, finalUrl) ?: if (entryDocument != null) return@use else "index.html"
                val target = outputDirectory.resolve(relativePath).canonicalFile
                // The decoded path may contain "..", so the canonical target must stay strictly
                // inside the output directory.
                if (!target.path.startsWith(outputDirectory.canonicalPath + File.separator)) {
                    throw IllegalStateException("Blocked unsafe HTML5 path")
                }
                target.parentFile?.mkdirs()

                val contentType = response.header("Content-Type").orEmpty()
                val mimeType = contentType.substringBefore(';').lowercase()
                // Text is detected by MIME type or extension, since servers often send a generic
                // type.
                val textLike = mimeType.startsWith("text/") ||
                    "javascript" in mimeType ||
                    "json" in mimeType || relativePath.substringAfterLast('.', "").lowercase() in
                    setOf("html", "htm", "js", "mjs", "css", "json", "xml", "txt")

                response.body.byteStream().use { input ->
                    target.outputStream().buffered().use { output ->
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            downloadedBytes += read
                            val now = System.nanoTime()
                            // Progress callbacks are throttled to at most one per 250 ms.
                            if (now - lastProgressAt >= 250_000_000L) {
                                onBytes(downloadedBytes)
                                lastProgressAt = now
                                lastProgressBytes = downloadedBytes
                            }
                        }
                    }
                }
                if (requestCount < 10 || requestCount % 100 == 0 || target.length() >= 4 * 1024 * 1024) {
                    Log.d(
                        "SwiffDownload",
                        "HTML5 stored index=$requestCount size=${target.length()} elapsed=${SystemClock.elapsedRealtime() - requestStart}ms path=${relativePath.takeLast(180)}",
                    )
                }
                if (textLike) {
                    val scanStart = SystemClock.elapsedRealtime()
                    Log.d("SwiffDownload", "HTML5 scan start index=$requestCount size=${target.length()} path=${relativePath.takeLast(180)}")
                    val dependencies = if (relativePath.endsWith(".json", ignoreCase = true)) {
                        html5JsonDependencies(target)
                    } else {
                        html5Dependencies(target)
                    }
                    Log.d(
                        "SwiffDownload",
                        "HTML5 scan end index=$requestCount dependencies=${dependencies.size} elapsed=${SystemClock.elapsedRealtime() - scanStart}ms path=${relativePath.takeLast(180)}",
                    )
                    // The Unity Addressables runtime-path placeholder is removed so the reference
                    // resolves relative to the document or base.
                    dependencies.forEach { source ->
                        val dependencySource = source.replace("{UnityEngine.AddressableAssets.Addressables.RuntimePath}/", "")
                        // Resolve references against both the final document URL and the package base URL.
                        listOfNotNull(finalUrl.resolve(dependencySource), base.resolve(dependencySource))
                            .distinct()
                            .forEach { dependencyUrl ->
                            if (relativePath(base, dependencyUrl) != null) queue.add(dependencyUrl)
                        }
                    }
                } else if (relativePath.endsWith("catalog.bin", ignoreCase = true)) {
                    // Binary catalogs are resolved only against the catalog's own URL.
                    unityCatalogDependencies(target).forEach { source ->
                        finalUrl.resolve(source)?.let { dependencyUrl ->
                            if (relativePath(base, dependencyUrl) != null) queue.add(dependencyUrl)
                        }
                    }
                }
                // The first stored file, normally the launch document, becomes the entry document.
                if (entryDocument == null) entryDocument = target
            }
            requestCount += 1
        }
        // This reports the final total when the throttle skipped the last chunks.
        if (lastProgressBytes != downloadedBytes) onBytes(downloadedBytes)
        // The marker is written only after every queued file is processed, so its presence signals
        // a finished package of this version.
        outputDirectory.resolve(HTML5_PACKAGE_MARKER).writeText(HTML5_PACKAGE_VERSION)
        Log.d(
            "SwiffDownload",
            "HTML5 package complete requests=$requestCount files=${visited.size} bytes=$downloadedBytes elapsed=${SystemClock.elapsedRealtime() - downloadStart}ms",
        )
        return entryDocument ?: error("The HTML5 game has no playable document")
    }

    /**
     * Returns null for another scheme, host or port, or a path outside the base; an empty
     * remainder maps to index.html.
     */
    private fun relativePath(base: HttpUrl, candidate: HttpUrl): String? {
        if (base.scheme != candidate.scheme || base.host != candidate.host || base.port != candidate.port) {
            return null
        }
        val prefix = if (base.encodedPath.endsWith('/')) base.encodedPath else "${base.encodedPath}/"
        if (!candidate.encodedPath.startsWith(prefix)) return null
        return decodedHtml5Path(candidate.encodedPath.removePrefix(prefix).trimStart('/'))
            .ifBlank { "index.html" }
    }

    private companion object {
        const val MAX_FILES = 30_000
        const val USER_AGENT = "Mozilla/5.0"
        const val HTML5_PACKAGE_MARKER = ".html5-package-version"

        const val HTML5_PACKAGE_VERSION = "2"
    }
}
