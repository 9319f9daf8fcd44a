package io.pelnoria.swiff.data.runtime

import io.pelnoria.swiff.domain.AdBlockRules

import java.net.URLDecoder
import java.nio.charset.StandardCharsets

// Document names served for a `directory/` request, in the order they are tried.
internal val INDEX_NAMES = listOf(
    "index.html",
    "index.htm",
    "index.php",
    "index.php5",
    "index.phtml",
)

// Extensions of resources that are not HTML documents; an HTML response for
// one of them is not accepted.
private val NON_HTML_EXTENSIONS = setOf(
    "avif", "bin", "bmp", "css", "dat", "eot", "gif", "gz", "ico",
    "jpeg", "jpg", "js", "json", "m4a", "mp3", "mp4", "ogg", "otf",
    "png", "svg", "swf", "ttf", "unity3d", "wasm", "wav", "webm",
    "webp", "woff", "woff2", "xml",
)

// A `%` that does not start a two-digit hex escape.
private val LoneEscapeRegex = Regex("%(?![0-9A-Fa-f]{2})")

// A file path with an extension, followed by `&`, `;` or `?` and trailing parameters.
private val PackagedResourceRegex = Regex("""(?i)^(.+\.[a-z0-9]{1,10})[&;?][^/]*$""")

/**
 * Should a request for [host] go out to the network? Only when it is trusted,
 * not blank, and not blocked by the ad filter, if one is given.
 */
fun passesToNetwork(host: String, trusted: Boolean, adFilter: AdBlockRules?): Boolean =
    when {
        // Untrusted hosts are refused before the ad filter is consulted.
        !trusted -> false
        host.isBlank() -> false
        // Even trusted hosts are checked - blocking is an optional
        // feature, and a blocklisted host is blocked wherever it appears.
        adFilter != null &&
            adFilter.blocks("https://$host/") -> false
        else -> true
    }

/**
 * Accepts a response unless its [mime] is HTML while the extension of [path]
 * names a non-HTML resource.
 */
fun acceptsRemoteMime(path: String, mime: String): Boolean {
    // A last segment without a dot gives "" as its extension, e.g. "/g/Movie.SWF" gives "swf" but
    // "/g.d/file" gives "".
    val ext = path.substringAfterLast('/', "").substringAfterLast('.', "").lowercase()
    // Non-HTML types are always accepted. HTML is refused only for listed extensions, e.g.
    // "text/html" for "a.js".
    return !mime.contains("html", ignoreCase = true) || ext !in NON_HTML_EXTENSIONS
}

/**
 * Decodes a request path, keeping `+` as a literal character instead of a
 * space and keeping lone `%` signs that do not start a valid escape.
 */
fun decodedRuntimePath(raw: String): String = URLDecoder.decode(
    LoneEscapeRegex.replace(raw.replace("+", "%2B"), "%25"),
    StandardCharsets.UTF_8.name()
)

/**
 * Strips trailing parameters joined with `&`, `;` or `?` from a resource path
 * such as `movie.swf&param=value`. Other paths are returned unchanged.
 */
fun packagedResourcePath(decodedPath: String): String =
    PackagedResourceRegex
        .matchEntire(decodedPath)?.groupValues?.getOrNull(1) ?: decodedPath
