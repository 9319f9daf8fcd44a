/*
 * Maps a game's launch URL to downloadable archive files and to local paths under
 * "content/<host>/". archiveFiles decodes and checks the path, then builds candidates on the
 * primary legacy base. fallbackFiles rebases those same candidates onto each mirror base. Any path
 * with a ".." segment yields no result.
 */
package io.pelnoria.swiff.data.remote

import io.pelnoria.swiff.domain.launchCommandTarget
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object FlashpointContentUrls {
    private val legacyBaseUrl = "https://infinity.flashpointarchive.org/Flashpoint/Legacy/htdocs/".toHttpUrl()
    private val legacyFallbackBaseUrls = listOf(
        "https://infinity.unstable.life/Flashpoint/Legacy/htdocs/".toHttpUrl(),
        "https://archive.org/download/FP90Data/FP90Data.zip/htdocs/".toHttpUrl()
    )

    /**
     * Null when the launch target does not parse as an http or https URL.
     */
    fun launchUrl(launchCommand: String): HttpUrl? = launchCommandTarget(launchCommand).toHttpUrlOrNull()

    fun relativePath(launchCommand: String): String? {
        val url = launchUrl(launchCommand) ?: return null
        val rest = url.pathSegments.joinToString("/").trimStart('/')
        if (rest.isBlank() || !staysWithinBase(rest)) return null
        return "content/${url.host.lowercase()}/$rest"
    }

    fun archiveFiles(launchCommand: String): List<FlashpointArchiveFile> {
        val url = launchUrl(launchCommand) ?: return emptyList()
        // The encoded path is passed so percent escapes stay intact in the archive URL.
        return archiveFiles(url.host, url.encodedPath)
    }

    fun archiveFiles(host: String, encodedPath: String): List<FlashpointArchiveFile> {
        val normalizedHost = host.trim().lowercase()
        val storedPath = encodedPath.trimStart('/')
        if (normalizedHost.isBlank() || '/' in normalizedHost || storedPath.isBlank()) {
            return emptyList()
        }

        // '+' is protected as %2B so it does not decode to a space, and a stray '%' becomes %25 so
        // decoding does not fail; "a+b%zz" therefore decodes to "a+b%zz".
        val decodedPath = URLDecoder.decode(
            storedPath
                .replace("+", "%2B")
                .replace(Regex("%(?![0-9A-Fa-f]{2})"), "%25"),
            StandardCharsets.UTF_8.name()
        )
        // Checking the decoded path also catches an encoded traversal such as "%2E%2E".
        if (!staysWithinBase("$normalizedHost/$decodedPath")) {
            return emptyList()
        }
        // Each pair holds the still-encoded archive path and the decoded local path; the exact
        // path always comes first.
        val pathCandidates = mutableListOf(storedPath to decodedPath)
        val decodedLastSegment = decodedPath.trimEnd('/').substringAfterLast('/')
        // A trailing slash or a last segment without a dot counts as a directory, so "games/demo"
        // also tries "games/demo/index.html" and "games/demo/index.htm".
        val likelyDirectory = decodedPath.endsWith('/') || '.' !in decodedLastSegment
        if (likelyDirectory) {
            val storedSeparator = if (storedPath.endsWith('/')) "" else "/"
            val decodedSeparator = if (decodedPath.endsWith('/')) "" else "/"
            pathCandidates += storedPath + storedSeparator + "index.html" to decodedPath + decodedSeparator + "index.html"
            pathCandidates += storedPath + storedSeparator + "index.htm" to decodedPath + decodedSeparator + "index.htm"
        }

        return pathCandidates.map { (archivePath, extractedPath) ->
            FlashpointArchiveFile(
                url = legacyBaseUrl.newBuilder()
                    .addPathSegment(normalizedHost)
                    .addEncodedPathSegments(archivePath)
                    .build(),
                relativePath = "content/$normalizedHost/$extractedPath"
            )
        }
    }

    /**
     * Only the exact-path candidate is used here, never the index fallbacks.
     */
    fun archiveUrl(launchCommand: String): HttpUrl? = archiveFiles(launchCommand).firstOrNull()?.url

    /**
     * Both slash kinds split segments, so "a\..\b" is rejected as well.
     */
    private fun staysWithinBase(path: String): Boolean =
        path.split('/', '\\').none { segment -> segment == ".." }

    fun fallbackFiles(host: String, encodedPath: String): List<FlashpointArchiveFile> {
        val normalizedHost = host.trim().lowercase()
        val storedPath = encodedPath.trimStart('/')
        return if (normalizedHost.isBlank() || '/' in normalizedHost || storedPath.isBlank()) {
            emptyList()
        } else {
            // Mirrors are tried in list order, each with every primary candidate; the encoded path
            // after "<host>/" is reused and relativePath stays the same.
            legacyFallbackBaseUrls.flatMap { baseUrl ->
                archiveFiles(host, encodedPath).map { file ->
                    FlashpointArchiveFile(
                        url = baseUrl.newBuilder()
                            .addPathSegment(normalizedHost)
                            .addEncodedPathSegments(file.url.encodedPath.substringAfter("$normalizedHost/"))
                            .build(),
                        relativePath = file.relativePath
                    )
                }
            }
        }
    }
}
