/*
 * Serves files from a base directory and builds URLs on the fixed asset domain that point at them.
 * handle turns the URL into a canonical file, refuses anything outside the base or not a regular
 * file, and picks a MIME type from a fixed table, then MimeTypeMap. The companion methods build
 * game, custom and player URLs. They path-encode segments with encodePath and query-encode
 * parameters with URLEncoder.
 */
package io.pelnoria.swiff.data.runtime

import android.webkit.MimeTypeMap
import android.webkit.WebResourceResponse
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

class RuntimeAssetHandler(private val baseDir: File) {

    fun handle(url: String): WebResourceResponse {
        val relativePath = decodedRuntimePath(url)
        // canonicalFile removes . and .. segments, so the prefix test below sees the real
        // location. An absolute relative path resolves to itself and then fails that test.
        val target = baseDir.resolve(relativePath).canonicalFile
        // The base is canonicalized too, so both paths are compared in the same form. The
        // separator appended below keeps a sibling such as base2, or base itself, from passing.
        val base = baseDir.canonicalFile

        // Only regular files strictly inside the base directory are served.
        if (!target.path.startsWith(base.path + File.separator) || !target.isFile) {
            return blocked()
        }

        val extension = target.extension.lowercase()

        val mime = when (extension) {
            "jpg", "jpeg" -> "image/jpeg"
            "gif" -> "image/gif"
            "png" -> "image/png"
            "mp3" -> "audio/mpeg"
            "mp4" -> "video/mp4"
            "swf" -> "application/x-shockwave-flash"
            "xml" -> "application/xml"
            "txt" -> "text/plain"
            "html" -> "text/html"
            "js" -> "application/javascript"
            "json" -> "application/json"
            "wasm" -> "application/wasm"
            else -> MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "application/octet-stream"
        }
        return WebResourceResponse(mime, null, FileInputStream(target))
    }

    /**
     * Every refusal gets the same empty text/plain body, so a missing file and one outside the
     * base look alike.
     */
    private fun blocked() = WebResourceResponse(
        "text/plain",
        "utf-8",
        ByteArrayInputStream(ByteArray(0)),
    )

    companion object {
        const val Domain = "appassets.androidplatform.net"

        // For example, gameUrl("My Game", "sub\a b.swf") ends in /games/My%20Game/sub/a%20b.swf.
        fun gameUrl(id: String, file: String): String =
            "https://$Domain/games/${encodePath(id)}/${encodePath(file)}"

        fun customUrl(path: String): String =
            "https://$Domain/custom/${encodePath(path)}"

        fun playerUrl(
            swfUrl: String,
            quality: String,
            renderer: String,
            resolution: String,
            stretch: Boolean,
            proxy: Boolean,
            baseUrl: String,
        ): String {
            val charset = StandardCharsets.UTF_8
            val encodedSwf = URLEncoder.encode(swfUrl, charset.name())
            val encodedQuality = URLEncoder.encode(quality, charset.name())
            val encodedRenderer = URLEncoder.encode(renderer, charset.name())
            val encodedResolution = URLEncoder.encode(resolution, charset.name())
            val encodedBaseUrl = URLEncoder.encode(baseUrl, charset.name())
            // Every string parameter is form-encoded as UTF-8, and the two booleans are written as
            // true or false.
            return "https://$Domain/assets/ruffle/player.html" +
                "?swf=$encodedSwf" +
                "&quality=$encodedQuality" +
                "&renderer=$encodedRenderer" +
                "&resolution=$encodedResolution" +
                "&stretch=$stretch" +
                "&proxy=$proxy" +
                "&baseUrl=$encodedBaseUrl"
        }

        // Appends player parameters to an existing page URL, joining with & when it already has a
        // '?'. proxy is always true, and the page URL is repeated, encoded, as pageUrl.
        fun proxyPlayerUrl(
            pageUrl: String,
            swfUrl: String,
            quality: String,
            renderer: String,
            resolution: String,
            stretch: Boolean,
            baseUrl: String,
        ): String = pageUrl +
            (if (pageUrl.contains('?')) "&" else "?") +
            "__swiff_player=true&swf=${URLEncoder.encode(swfUrl, StandardCharsets.UTF_8.name())}" +
            "&quality=${URLEncoder.encode(quality, StandardCharsets.UTF_8.name())}" +
            "&renderer=${URLEncoder.encode(renderer, StandardCharsets.UTF_8.name())}" +
            "&resolution=${URLEncoder.encode(resolution, StandardCharsets.UTF_8.name())}" +
            "&stretch=$stretch" +
            "&proxy=true" +
            "&baseUrl=${URLEncoder.encode(baseUrl, StandardCharsets.UTF_8.name())}" +
            "&pageUrl=${URLEncoder.encode(pageUrl, StandardCharsets.UTF_8.name())}"

        // Backslashes become slashes, and blank segments are dropped before each segment is
        // encoded.
        private fun encodePath(path: String): String =
            path.replace('\\', '/')
                .split('/')
                .filter(String::isNotBlank)
                .joinToString("/") {
                    // URLEncoder turns spaces into + and a literal + into %2B, so replacing +
                    // afterwards only changes spaces.
                    URLEncoder.encode(it, StandardCharsets.UTF_8.name()).replace("+", "%20")
                }
    }
}
