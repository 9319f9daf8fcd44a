/*
 * Answers the WebView's requests for a launched game, deciding whether each host belongs to the
 * game and where each response comes from. `RuntimeProxyHandler.handleRuntime` tries these sources
 * in order: its runtime call handler, the bundled player assets, local content files, shared
 * htdocs, the Flashpoint archive, and finally a remote fetch through OkHttp; anything left is
 * answered with a cancelled navigation or a 404. HTML that comes back from local files, shared
 * htdocs or the network passes through `prepared`, which inserts the preload scripts and, when
 * only the game is shown, the focus style. Remote failures are remembered in `UnreachableHosts` so
 * a dead host is not asked again at once. Archive hits and HTML5 fallback downloads are written
 * into the content root, so later requests find them locally.
 */
package io.pelnoria.swiff.data.runtime

import android.content.res.AssetManager
import android.net.Uri
import android.util.Log
import android.webkit.WebResourceResponse
import io.pelnoria.swiff.data.newgrounds.NewgroundsGateway
import io.pelnoria.swiff.data.newgrounds.NewgroundsRepository
import io.pelnoria.swiff.data.newgrounds.reportGatewayResponse
import io.pelnoria.swiff.data.remote.FlashpointContentUrls
import io.pelnoria.swiff.domain.AdBlockRules
import java.io.ByteArrayInputStream
import java.io.File
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URLDecoder
import java.net.UnknownHostException
import java.nio.charset.StandardCharsets
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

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
        // An untrusted host is refused before its name or the ad filter is looked at.
        !trusted -> false
        // A blank host cannot be reached, so it is refused even when trusted.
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
    // Only the last path segment is used, so a dot in a directory name does not count:
    // "dir.v2/readme" gives "" and "a/b/Movie.SWF" gives "swf".
    val ext = path.substringAfterLast('/', "").substringAfterLast('.', "").lowercase()
    // For example, "game.swf" answered with "text/html" is rejected, while "game.swf" with
    // "application/x-shockwave-flash", or an extensionless path with HTML, is accepted.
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

/**
 * Instances are built per launch from `launch`; `domain` and the launch's proxy domain and page
 * host together decide which hosts count as the game, and the flags decide whether remote, archive
 * and navigation handling apply.
 */
class RuntimeProxyHandler(
    private val launch: RuntimeLaunch,
    private val assets: AssetManager,
    val domain: String,
    private val httpClient: OkHttpClient? = null,
    private val newgroundsRepository: NewgroundsRepository? = null,
    private val allowRemoteRequests: Boolean = true,
    private val onlyShowGameContent: Boolean = false,
    /** Cancels drifts from the game — a link or a redirect that lands somewhere else entirely. */
    private val blockNavigation: Boolean = false,
    /** Whether hosts outside the game may be reached, as judged by [passesToNetwork]. */
    private val allowNetwork: Boolean = false,
    /** Advertising and tracking rules checked before any remote request. */
    private val adRules: AdBlockRules? = null,
) {
    /**
     * Set through `setRuntimeHandler`; when it is null, `/__swiff__` calls go to
     * `RuntimeRequestHandler.active` instead.
     */
    private var runtimeHandler: RuntimeRequestHandler? = null
    /**
     * The launch SWF's path, with no leading slash and decoded the same way as request paths, so
     * the two compare equal when `handleRuntime` checks a request against it.
     */
    private val launchPath = Uri.parse(launch.proxySwfUrl).encodedPath.orEmpty()
        .trimStart('/')
        .let { decodedRuntimePath(it) }
    /**
     * These are the hosts that always belong to the game; values are lowercased and blanks
     * dropped, so a missing page host adds nothing.
     */
    private val allowedDomains = buildSet {
        add(domain)
        add(launch.proxyDomain)
        add(Uri.parse(launch.proxyPageUrl).host.orEmpty())
    }
        .map { it.lowercase() }
        .filter { it.isNotBlank() }
        .toSet()
    /**
     * These Newgrounds hosts are the only ones that pass through when
     * `launch.allowNewgroundsRemote` is set, and the only ones that receive the stored session
     * cookies.
     */
    private val remoteDomains = setOf(
        "www.newgrounds.com",
        "newgrounds.com",
        "newgrounds.io",
        "ngads.com",
        "uploads.ungrounded.net",
        "ungrounded.net",
        "ngfiles.com",
    )
    /**
     * Resolved once on first use; it stays null when `SharedHtdocs.root()` is absent or not a
     * directory, and then shared lookups are skipped.
     */
    private val sharedRoot by lazy {
        SharedHtdocs.root()?.takeIf { it.isDirectory }?.let(::LocalContentRoot)
    }

    /**
     * Returns every host the WebView should route to this proxy: game domains, Newgrounds hosts,
     * shared htdocs hosts, and top-level content folders that look like host names.
     */
    fun proxyHosts(): Set<String> {
        val local = launch.contentRoot.files()
            .map { it.relativePath.replace('\\', '/').trimStart('/').removePrefix("content/") }
            .filter { it.contains('/') }
            .map { it.substringBefore('/').lowercase() }
            .filter { host -> host.contains('.') && !host.startsWith(".") && !host.contains(' ') }
            .toSet()
        // A folder such as "assets" has no dot and was already dropped above, so only host-like
        // names are merged in here.
        return (allowedDomains + remoteDomains + local + SharedHtdocs.hosts())
            .filter { it.isNotBlank() }
            .toSet()
    }

    /**
     * Applies the same test as `handleRuntime`, with the method fixed to GET, so a caller can
     * cancel a page load before it starts.
     */
    fun blocksNavigation(uri: Uri, headers: Map<String, String>): Boolean =
        blockNavigation && isNavigation("GET", headers) && leavesGame(uri, headers)

    /**
     * Hosts are lowercased before matching.
     */
    fun canHandle(uri: Uri): Boolean {
        val host = uri.host.orEmpty().lowercase()
        // With the archive fallback allowed, any non-blank host is accepted, because the archive
        // may hold a copy of it.
        return servesGame(host) || canPassThrough(host) || (launch.allowLegacyArchiveFallback && host.isNotBlank())
    }

    /** Whether the host belongs to the game: one of its domains, or a directory in its content. */
    private fun servesGame(host: String): Boolean {
        // A host counts as the game when it matches one of the game's domains or has its own
        // content folder.
        val content = launch.contentRoot
        // The suffix match needs a dot, so with "b.com" allowed, "cdn.b.com" matches but "xb.com"
        // does not.
        return allowedDomains.any { host == it || host.endsWith(".$it") } ||
            content.hasDirectory(host) || content.hasDirectory("content/$host")
    }

    /**
     * The request carries no headers, so `isNavigation` sees no Sec-Fetch-Dest and no Accept
     * header and returns false; navigation blocking never applies on this path.
     */
    fun handle(uri: Uri): WebResourceResponse? =
        handleRuntime("GET", uri, ByteArray(0))?.toWebResourceResponse()

    /**
     * Fetches a missing HTML5 or Shockwave file from the launch's remote base and caches it
     * locally.
     */
    fun handleHtml5Fallback(path: String): RuntimeWebResponse? {
        // Runs only for HTML5 and Shockwave launches, and only when both the launch and this
        // handler allow remote requests.
        if (launch.contentType !in setOf(RuntimeContentType.HTML5, RuntimeContentType.SHOCKWAVE) ||
            !launch.allowRemoteFallback ||
            !allowRemoteRequests
        ) return null
        // An unparsable base URL means there is nowhere to fall back to.
        val base = launch.proxyBaseUrl.toHttpUrlOrNull() ?: return null
        // Backslashes are normalised and leading slashes dropped, so the path resolves relative to
        // the base instead of from the host root.
        val remote = base.resolve(path.replace('\\', '/').trimStart('/')) ?: return null
        // A trailing slash is added so the prefix check below matches whole path segments.
        val basePath = base.encodedPath.let { if (it.endsWith('/')) it else "$it/" }
        if (remote.host != base.host || !remote.encodedPath.startsWith(basePath)) return null
        val remoteUri = Uri.parse(remote.toString())
        // The archive is tried before the remote base.
        legacyArchiveResponse(remoteUri)?.let { return it }
        Log.d("Runtime", "HTML5 remote fallback host=${remote.host} path=${remote.encodedPath.takeLast(240)}")
        // Passing `path` as the cache path makes a successful download get written into the
        // content root.
        val response = remoteResponse("GET", remoteUri, ByteArray(0), emptyMap(), path)
        Log.d("Runtime", "HTML5 remote fallback response code=${response?.statusCode ?: 0} path=${remote.encodedPath.takeLast(240)}")
        return response
    }

    /**
     * Can be called again, or with null, to switch between this handler's own runtime handler and
     * the active one.
     */
    fun setRuntimeHandler(handler: RuntimeRequestHandler?) {
        runtimeHandler = handler
    }

    /**
     * Returns null only when a non-navigation request is refused by `canHandle`, a runtime call
     * has no handler, or a remote fetch has no client; callers treat null as "not handled here".
     */
    fun handleRuntime(
        method: String,
        uri: Uri,
        body: ByteArray,
        headers: Map<String, String> = emptyMap(),
    ): RuntimeWebResponse? {
        // The check uses the decoded path, and runs before host checks, so runtime calls work on
        // any host.
        if (uri.path.orEmpty().startsWith("/__swiff__")) {
            // Runtime calls go to this handler's own request handler, or else to the active one.
            return (runtimeHandler ?: RuntimeRequestHandler.active)?.handle(method, uri, body, headers)
        }
        val host = uri.host.orEmpty().lowercase()
        // This can only be true when `blockNavigation` is set, because `isNavigation` checks that
        // flag first.
        if (isNavigation(method, headers) && leavesGame(uri, headers)) {
            Log.d(
                "Runtime",
                "Navigation blocked host=$host dest=${header(headers, "Sec-Fetch-Dest").ifBlank { "?" }} path=${uri.path.orEmpty().takeLast(240)}",
            )
            return RuntimeWebResponse.cancelledNavigation()
        }

        // Refused hosts return null, which leaves a sub-resource request to the WebView, while a
        // page load is cancelled.
        if (!canHandle(uri)) {
            Log.d("Runtime", "Proxy rejected method=$method host=$host path=${uri.path.orEmpty().takeLast(240)}")
            return if (isNavigation(method, headers)) RuntimeWebResponse.cancelledNavigation() else null
        }

        // For example, "/a+b%zz" becomes "a+b%zz": the plus and the lone percent sign are kept as
        // they are.
        val requestPath = uri.encodedPath.orEmpty().trimStart('/').let { decodedRuntimePath(it) }
        // A `__swiff_player=true` query on any path loads the bundled player page.
        if (uri.getQueryParameter("__swiff_player") == "true") {
            return assetResponse("player.html")
        }
        // Both prefixes serve bundled assets; a bare prefix serves "player.html".
        if (requestPath.startsWith("__swiff_player__/")) {
            return assetResponse(requestPath.removePrefix("__swiff_player__/").ifBlank { "player.html" })
        }
        if (requestPath.startsWith("assets/ruffle/")) {
            return assetResponse(requestPath.removePrefix("assets/ruffle/").ifBlank { "player.html" })
        }

        // For example, "movie.swf&x=1" gives "movie.swf"; a path without trailing parameters comes
        // back unchanged.
        val packaged = packagedResourcePath(requestPath)
        // An ordered set keeps the order in which candidates are tried and drops duplicates.
        val localCandidates = linkedSetOf<String>()
        // The launch SWF is tried first when the request names it or names the root.
        if (requestPath == launchPath || requestPath.isBlank()) localCandidates += launch.swfRelativePath
        // With host "h.com" and request "movie.swf&x=1", this adds "movie.swf&x=1",
        // "content/movie.swf&x=1", "h.com/movie.swf&x=1" and "content/h.com/movie.swf&x=1", and
        // then the same four for "movie.swf".
        listOf(requestPath, packaged)
            .flatMap { path ->
                listOf(
                    path,
                    "content/$path",
                    "$host/$path",
                    "content/$host/$path",
                )
            }
            .forEach { localCandidates += it }
        // Directory paths also try the index documents inside them.
        val indexExpanded = buildSet {
            // `buildSet` keeps insertion order, so each candidate stays ahead of its own index
            // documents.
            localCandidates.forEach { candidate ->
                add(candidate)
                // For example, "games/" gives the prefix "games", which adds "games/index.html"
                // through "games/index.phtml"; a blank candidate adds the bare names.
                val prefix = candidate.trimEnd('/')
                // Besides blank and slash-ended candidates, a candidate expands when it names an
                // existing content folder, so "games" without a slash also finds its index.
                if (candidate.isBlank() || candidate.endsWith('/') || launch.contentRoot.hasDirectory(prefix)) {
                    INDEX_NAMES.forEach { name ->
                        add(if (prefix.isBlank()) name else "$prefix/$name")
                    }
                }
            }
        }
        // The set is refilled in place, so the loop below walks the expanded order.
        localCandidates.clear()
        localCandidates.addAll(indexExpanded)
        // Carries the original encoded query and URI, e.g. "/a/b.php?x=1", so PHP sees the request
        // as it arrived.
        val request = PhpScriptRequest(
            method = method,
            queryString = uri.encodedQuery.orEmpty(),
            requestUri = uri.encodedPath.orEmpty() + uri.encodedQuery?.let { "?$it" }.orEmpty(),
            host = host,
            body = body,
            headers = headers,
        )
        // The first candidate that resolves wins, and its response is returned.
        localCandidates.forEach { candidate ->
            responseFor(candidate, request)?.let { response ->
                val requestedExtension = candidate.substringAfterLast('.', "")
                    .substringBefore('&').substringBefore(';').substringBefore('?').lowercase()
                // Local hits are logged only for these binary and data extensions; pages and
                // scripts are not.
                if (requestedExtension in setOf("swf", "dcr", "dir", "dxr", "unity3d", "xml", "json", "txt", "gz", "bin", "dat")) {
                    Log.d("Runtime", "Proxy local hit method=$method host=$host request=${requestPath.takeLast(240)} file=${candidate.takeLast(240)} bytes=${response.headers["Content-Length"] ?: ""}")
                }
                // Logs when the file was found only through the packaged path, not through the
                // literal request.
                if (packaged != requestPath && candidate.endsWith(packaged) && !candidate.endsWith(requestPath)) {
                    Log.d("Runtime", "Resolved legacy resource host=$host path=$packaged")
                }
                // Local responses pass through the HTML rewrites with the requesting host.
                return prepared(response, host)
            }
        }

        // Shared htdocs are consulted only after no local candidate matched.
        sharedResponse(host, requestPath, request)?.let {
            Log.d("Runtime", "Shared htdocs hit host=$host path=${requestPath.takeLast(240)} status=${it.statusCode}")
            return prepared(it, host)
        }

        val unityNoise =
            requestPath == "undefined" || requestPath.startsWith("bridge/savedata/")

        // A resolved legacy resource is asked for by its packaged path, without the query.
        val effectiveUri = if (packaged == requestPath) {
            // With no trailing parameters, the URI is left as it is.
            uri
        } else {
            // For example, "/movie.swf&x=1?y=2" is asked for as "/movie.swf", with no query.
            uri.buildUpon().path("/$packaged").clearQuery().build()
        }

        // Only GET requests go to the archive, because an archived copy cannot answer a request
        // that carries a body.
        if (method == "GET") {
            legacyArchiveResponse(effectiveUri)?.let { return it }
        }

        // Remote requests use the effective URI, so the packaged path is fetched instead of the
        // parameterised one.
        if (canPassThrough(host)) {
            Log.d("Runtime", "Proxy remote fallback method=$method host=$host path=${effectiveUri.path.orEmpty().takeLast(240)} queryKeys=${effectiveUri.queryParameterNames.sorted().joinToString(",")}")
            return remoteResponse(method, effectiveUri, body, headers)
        }

        Log.d(
            "Runtime",
            "Proxy blocked method=$method host=$host path=${requestPath.takeLast(240)}",
        )
        // A sub-resource that nothing could serve gets a 404, so the page sees a normal failure.
        if (!isNavigation(method, headers)) return RuntimeWebResponse.notFound()
        // A page load that nothing could serve is cancelled instead.
        return RuntimeWebResponse.cancelledNavigation()
    }

    /**
     * Header names match without regard to case; the first match wins, and a missing header gives
     * "".
     */
    private fun header(headers: Map<String, String>, name: String): String =
        headers.entries.firstOrNull { it.key.equals(name, true) }?.value.orEmpty()

    /** A GET that loads a document, judged by Sec-Fetch-Dest or else by the Accept header. */
    private fun isNavigation(method: String, headers: Map<String, String>): Boolean {
        // With `blockNavigation` off, nothing counts as navigation, which turns off every
        // navigation branch in `handleRuntime`.
        if (!blockNavigation || method != "GET") return false
        // Sec-Fetch-Dest is used when it is present, because it names the request's destination
        // directly.
        val dest = header(headers, "Sec-Fetch-Dest").lowercase()
        return if (dest.isNotBlank()) {
            dest == "document"
        } else {
            // Without Sec-Fetch-Dest, an Accept header that starts with text/html is taken as a
            // page load.
            header(headers, "Accept").startsWith("text/html", true)
        }
    }

    /** Whether a request goes from the referring site to a different site outside the game. */
    private fun leavesGame(uri: Uri, headers: Map<String, String>): Boolean {
        // Without a Referer there is no site to leave, so the request is allowed.
        val referer = header(headers, "Referer").ifBlank { return false }
        // A host that serves the game never counts as leaving it, whatever the referrer.
        if (servesGame(uri.host.orEmpty().lowercase())) return false

        fun site(host: String?) = host.orEmpty().lowercase().removePrefix("www.")
        val from = site(Uri.parse(referer).host)
        val to = site(uri.host)

        // Same place: a game jumping between its own hosts is still the game.
        // Either one unknown: do not guess.
        return from.isNotBlank() && to.isNotBlank() && from != to
    }

    /**
     * Serves files from the app's bundled "ruffle/" asset folder.
     */
    private fun assetResponse(path: String): RuntimeWebResponse? {
        // The query is cut off, so "player.html?x=1" opens "player.html".
        val relative = path.replace('\\', '/').trimStart('/').substringBefore('?')
        // Paths containing "../" are refused, so lookups stay inside the asset folder.
        if (relative.contains("../")) return null
        // A missing asset makes `assets.open` throw, which becomes null here.
        return runCatching {
            // A name without a dot takes the "html" MIME type.
            RuntimeWebResponse(
                runtimeMimeType(relative.substringAfterLast('.', "html").lowercase()),
                null,
                assets.open("ruffle/$relative"),
                headers = RuntimeWebResponse.corsHeaders(),
            )
        }.getOrNull()
    }

    /**
     * Returns null when the content root has no entry for the name, so the caller moves on to the
     * next candidate.
     */
    private fun responseFor(name: String, request: PhpScriptRequest? = null): RuntimeWebResponse? {
        // A leading slash is removed because content entries are looked up by relative path.
        val file = launch.contentRoot.resolve(name.trimStart('/')) ?: return null
        // Last-Modified is written as an RFC 1123 date in UTC, taken from the entry's modification
        // time in milliseconds.
        val headers = RuntimeWebResponse.corsHeaders() + mapOf(
            "Content-Length" to file.length.toString(),
            "Last-Modified" to DateTimeFormatter.RFC_1123_DATE_TIME.format(
                Instant.ofEpochMilli(file.lastModified).atZone(ZoneOffset.UTC)
            ),
        )
        // Scripts run through PHP when it can serve them; otherwise the file is served as it is.
        if (request != null && PhpRuntime.isScript(file.extension)) {
            // When PHP returns null, the script is served as a plain file below.
            phpResponse(file, request)?.let { return it }
        }
        // The MIME type comes from the entry's extension.
        val mime = runtimeMimeType(file.extension)
        // HTML pages get their embedded player markup rewritten.
        if (request != null && mime.contains("html", true)) {
            // The whole page is read into memory so the rewrite can work on it and the length can
            // be reset.
            val shape = file.open().use { it.readBytes() }
            // The shim recomputes Content-Length after its rewrite; the value set here only covers
            // the unchanged bytes.
            return phpHtmlShim(RuntimeWebResponse(mime, null, ByteArrayInputStream(shape),
                headers = headers + mapOf("Content-Length" to shape.size.toString())))
        }
        // Non-HTML files are streamed straight from the entry with the size set above.
        return RuntimeWebResponse(mime, null, file.open(), headers = headers)
    }

    /**
     * Returns null whenever PHP cannot run the file, so `responseFor` falls back to serving it as
     * a plain file.
     */
    private fun phpResponse(file: RuntimeContentEntry, request: PhpScriptRequest): RuntimeWebResponse? {
        val runtime = PhpRuntime
        // If the interpreter is unavailable, nothing is attempted.
        if (!runtime.available()) return null
        // A content root built elsewhere than the local filesystem has no path to hand the interpreter.
        val root = launch.contentRoot as? LocalContentRoot ?: run {
            Log.d("Runtime", "PHP skipped for ${file.relativePath}: the content root is not on the local filesystem")
            return null
        }
        // The script must exist as a real file under the content folder.
        val script = File(root.folder, file.relativePath).takeIf { it.isFile } ?: return null
        // The output of the script also gets the embedded player rewrite.
        val response = phpHtmlShim(runtime.run(
            PhpRequest(
                scriptPath = script.path,
                scriptName = "/${file.relativePath}",
                documentRoot = root.folder.path,
                method = request.method,
                queryString = request.queryString,
                requestUri = request.requestUri,
                host = request.host,
                body = request.body,
                headers = request.headers,
            )
        ))
        // Logs a status of 0 when the run produced no response.
        Log.d("Runtime", "PHP ${if (response == null) "failed" else "served"} ${file.relativePath} status=${response?.statusCode ?: 0}")
        return response
    }

    /**
     * Rewrites the embedded player markup of an HTML response: a gpu or direct wmode becomes
     * opaque, and when only the game is shown, the scale of objects and embeds becomes noborder.
     */
    private fun phpHtmlShim(response: RuntimeWebResponse?): RuntimeWebResponse? {
        // A null response, or one that is not HTML, is passed back untouched.
        if (response == null || !response.mimeType.contains("html", true)) return response
        // ISO-8859-1 maps each byte to one character and back, so the page's own bytes survive the
        // round trip in any encoding.
        val body = response.stream.use { it.readBytes() }.toString(Charsets.ISO_8859_1)
        // Unity pages keep their wmode.
        val wmode = Regex("""wmode\s*=\s*(["'])\s*(gpu|direct)\s*\1""", RegexOption.IGNORE_CASE)
            .takeIf { launch.contentType != RuntimeContentType.UNITY }
            ?.replace(body) { "wmode=${it.groupValues[1]}opaque${it.groupValues[1]}" } ?: body
        // For example, `<embed scale="showall">` becomes `<embed scale="noborder">`; the param
        // form is rewritten only when its name attribute comes before its value.
        val html = if (onlyShowGameContent) wmode
            .replace(Regex("""(<(?:object|embed)\b[^>]*\bscale\s*=\s*["'])[^"']*(["'])""", RegexOption.IGNORE_CASE), "${'$'}1noborder${'$'}2")
            .replace(Regex("""(<param\b[^>]*\bname\s*=\s*["']scale["'][^>]*\bvalue\s*=\s*["'])[^"']*(["'])""", RegexOption.IGNORE_CASE), "${'$'}1noborder${'$'}2")
        else wmode
        // Encoding with the same charset turns the unchanged characters back into their original
        // bytes.
        val shaped = html.toByteArray(Charsets.ISO_8859_1)
        Log.d("Runtime", "Rewrote the embedded player markup (wmode=${launch.contentType != RuntimeContentType.UNITY})")
        // Status, reason and encoding are kept; only the body and Content-Length change.
        return RuntimeWebResponse(response.mimeType, response.encoding, ByteArrayInputStream(shaped),
            response.statusCode, response.reasonPhrase,
            response.headers - "Content-Length" + mapOf("Content-Length" to shaped.size.toString()))
    }

    /**
     * `cachePath` is given only by `handleHtml5Fallback`; other callers never cache.
     */
    private fun remoteResponse(
        method: String,
        uri: Uri,
        body: ByteArray,
        headers: Map<String, String>,
        cachePath: String? = null,
    ): RuntimeWebResponse? {
        // Without an HTTP client, remote requests yield null instead of a response.
        val client = httpClient ?: return null
        val remoteHost = uri.host.orEmpty().lowercase()
        // Ad rules are checked against the full URL, path and query included.
        adRules?.takeIf { it.blocks(uri.toString()) }?.let {
            Log.d("Runtime", "Proxy blocked an ad host=$remoteHost path=${uri.path.orEmpty().takeLast(240)}")
            return RuntimeWebResponse.blocked()
        }
        val port = uri.port.takeIf { it > 0 }
            ?: if (uri.scheme.equals("https", true)) 443 else 80
        // A host that failed a moment ago is answered as unreachable without asking again.
        if (UnreachableHosts.recentlyFailed(remoteHost, port)) {
            Log.d("Runtime", "Proxy remote skipped host=$remoteHost path=${uri.path.orEmpty().takeLast(240)}: unreachable a moment ago")
            return RuntimeWebResponse.unreachable()
        }
        // Every error inside this block becomes an "unreachable" response, and connection errors
        // are also remembered.
        return runCatching {
            val requestBody = body.toString(Charsets.UTF_8)
            val isPost = method == "POST"
            // A Newgrounds gateway call must be a POST to a path `NewgroundsGateway` recognises;
            // only then is a medal id read from the body.
            val isGateway = isPost && NewgroundsGateway.isGatewayPath(uri.path.orEmpty())
            val medalId = if (isGateway) NewgroundsGateway.requestedMedalId(body) else ""
            val requestPath = uri.path.orEmpty()
            // Any path containing "gateway", in any case, gets the gateway logging below, even
            // when it is not a Newgrounds gateway call.
            val isJsonGateway = requestPath.contains("gateway", true)
            if (isJsonGateway && isPost) {
                // The form body is decoded by hand; items without "=" and items that fail to
                // decode are dropped, and a repeated key keeps its last value.
                val fields = requestBody.split('&').mapNotNull { item ->
                    val separator = item.indexOf('=')
                    if (separator < 0) null else runCatching {
                        URLDecoder.decode(item.substring(0, separator), Charsets.UTF_8.name()) to
                            URLDecoder.decode(item.substring(separator + 1), Charsets.UTF_8.name())
                    }.getOrNull()
                }.associate { it }
                // Plain fields are logged with their values.
                fun visible(key: String) = fields[key]?.let { "$key=$it" }
                // Session and secure fields are logged only as present, with their length.
                fun masked(key: String) = fields[key]?.let { "$key=<present:${it.length}>" }
                val plaintext = listOf(
                    visible("command_id"), visible("medal_id"), visible("publisher_id"),
                    visible("host"), visible("movie_version"),
                )
                val encrypted = listOf(
                    masked("secure"), masked("session_id"),
                    masked("NewgroundsAPI_SessionID"), masked("ngio_session_id"),
                )
                // An empty list is logged as "encoded" or "no-protected-fields", so the line
                // always has both parts.
                Log.d("Runtime", "Newgrounds gateway request " +
                    "${plaintext.filterNotNull().joinToString(" ").ifBlank { "encoded" }} " +
                    "${encrypted.filterNotNull().joinToString(" ").ifBlank { "no-protected-fields" }} " +
                    "fields=${fields.keys.size} bytes=${body.size} contentType=${headers.entries.firstOrNull { it.key.equals("Content-Type", true) }?.value?.substringBefore(';').orEmpty()}")
            }
            // Header lookup ignores case, as in `header`.
            val originalType = headers.entries.firstOrNull { it.key.equals("Content-Type", true) }?.value
            // Only POST, PUT and PATCH carry a body; without a Content-Type it is sent as form data.
            val outgoingBody = if (isPost || method == "PUT" || method == "PATCH") {
                body.toRequestBody(
                    originalType?.toMediaTypeOrNull() ?: "application/x-www-form-urlencoded".toMediaTypeOrNull()
                )
            } else {
                null
            }
            // The caller's User-Agent is forwarded when present, while Referer and Origin always
            // name the launch page.
            val request = Request.Builder()
                .url(uri.toString())
                .header("User-Agent", headers["User-Agent"] ?: "Mozilla/5.0")
                .header("Referer", launch.proxyPageUrl)
                .header("Origin", originFor(launch.proxyPageUrl))
                .method(method, outgoingBody)
            // Accept and Content-Type are copied from the original request when present.
            headers.entries.firstOrNull { it.key.equals("Accept", true) }?.value?.let {
                request.header("Accept", it)
            }
            headers.entries.firstOrNull { it.key.equals("Content-Type", true) }?.value?.let {
                request.header("Content-Type", it)
            }
            // The request's own Cookie header wins; without one, Newgrounds hosts get the stored
            // session cookies, and a blank value sends no cookie.
            val gameCookie = (headers.entries.firstOrNull { it.key.equals("Cookie", true) }?.value
                ?: newgroundsRepository?.sessionCookies()?.takeIf { isNewgroundsHost(remoteHost) })
                ?.takeIf { it.isNotBlank() }
            gameCookie?.let { request.header("Cookie", it) }
            // `use` closes the response once its body has been read.
            client.newCall(request.build()).execute().use { response ->
                val contentTypeHeader = response.header("Content-Type").orEmpty()
                // A missing Content-Type is treated as binary data.
                val mimeType = contentTypeHeader.substringBefore(';').ifBlank { "application/octet-stream" }
                // An HTML answer to a request for a non-HTML file becomes a 404 instead of being
                // handed to the game.
                if (!acceptsRemoteMime(requestPath, mimeType)) {
                    Log.d("Runtime", "Proxy remote rejected method=$method host=$remoteHost path=${requestPath.takeLast(240)} code=${response.code} type=$mimeType")
                    return@use RuntimeWebResponse.notFound()
                }
                // The body is read fully, because it is cached, logged and served from one byte
                // array.
                val responseBytes = response.body.bytes()
                // Only a successful response is cached, and only when a cache path was given.
                if (response.isSuccessful && cachePath != null) {
                    // Only a content root on the local filesystem has a folder to write into.
                    val contentFolder = (launch.contentRoot as? LocalContentRoot)?.folder
                    // The canonical form resolves any ".." in the path before the check below.
                    val file = contentFolder?.resolve(cachePath.replace('\\', '/').trimStart('/'))
                        ?.canonicalFile
                    // The file is written only when its canonical path lies inside the content
                    // folder; a cache path of "../x" lands outside it and is skipped.
                    if (contentFolder != null && file != null &&
                        file.path.startsWith(contentFolder.canonicalPath + File.separator)
                    ) {
                        // Missing parent folders are created before writing.
                        file.parentFile?.mkdirs()
                        file.writeBytes(responseBytes)
                        Log.d("Runtime", "HTML5 cached fallback bytes=${responseBytes.size} path=${cachePath.takeLast(240)}")
                    }
                }
                // For example, "text/html; charset=utf-8" gives "utf-8"; with no charset the value
                // is null.
                val charset = contentTypeHeader.substringAfter("charset=", "")
                    .substringBefore(';')
                    .ifBlank { null }
                // Hosts containing "newgrounds" and paths mentioning "ngio" or "gateway" are
                // logged for tracing.
                if (remoteHost.contains("newgrounds") || requestPath.contains("ngio", true) || requestPath.contains("gateway", true)) {
                    Log.d("Runtime", "Newgrounds passthrough method=$method host=$remoteHost path=$requestPath code=${response.code}")
                }
                if (isJsonGateway) {
                    // Summarises the gateway reply; a body that is not a JSON object is logged as
                    // "non-json" with its size.
                    val summary = runCatching {
                        val parsed = JSONObject(responseBytes.toString(Charsets.UTF_8))
                        // Only the status fields the reply actually has are listed.
                        val status = listOf(
                            "success", "error_code", "error_msg", "command_id",
                            "tracker_id", "logged_in", "user_name", "user_id",
                        ).filter(parsed::has).joinToString(" ") { "$it=${parsed.opt(it)}" }
                        val medals = parsed.optJSONArray("medals")?.let { array ->
                            val unlocked = (0 until array.length()).count { index ->
                                val medal = array.optJSONObject(index)
                                // A medal counts as unlocked by "medal_unlocked", with "unlocked"
                                // used when that key is absent.
                                medal?.optBoolean("medal_unlocked", medal.optBoolean("unlocked", false)) == true
                            }
                            " medals=${array.length()} unlocked=$unlocked"
                        }.orEmpty()
                        // Key names are sorted and cut to 30 to keep the log line bounded.
                        val keys = parsed.keys().asSequence().toList().sorted().take(30).joinToString(",")
                        "${status.ifBlank { "no-status-fields" }}$medals keys=$keys bytes=${responseBytes.size}"
                    }.getOrElse { "non-json bytes=${responseBytes.size}" }
                    Log.d("Runtime", "Newgrounds gateway response $summary")
                    // Only real gateway POSTs are reported to the repository, together with the
                    // medal id when there is one.
                    if (isGateway) {
                        if (medalId.isNotBlank()) {
                            Log.d("Runtime", "Newgrounds medal call medal=$medalId")
                        }
                        newgroundsRepository?.let {
                            it.reportGatewayResponse(launch.gameId, medalId, responseBytes)
                        }
                    }
                }
                // The upstream status and message are kept, with a blank message shown as "OK"; of
                // the upstream headers, only the content type and charset are carried over.
                return@use prepared(RuntimeWebResponse(
                    mimeType,
                    charset,
                    ByteArrayInputStream(responseBytes),
                    response.code,
                    response.message.ifBlank { "OK" },
                    RuntimeWebResponse.corsHeaders(),
                ), remoteHost)
            }
        }.onFailure {
            // Connection failures mark the host as unreachable for a while.
            if (it is SocketException || it is SocketTimeoutException || it is UnknownHostException) {
                // Only socket, timeout and DNS failures mark the host; other errors do not stop
                // the next attempt.
                UnreachableHosts.remember(remoteHost, port)
            }
            // Every failure is logged, whether it was remembered or not.
            Log.w(
                "Runtime",
                "Proxy remote failed method=$method host=$remoteHost path=${uri.path.orEmpty().takeLast(240)}: ${it.message}",
            )
        }.getOrElse {
            // A failed fetch still returns a response, so the WebView never receives null from
            // this branch.
            RuntimeWebResponse.unreachable()
        }
    }

    /**
     * Matches a listed host or any subdomain of one, as in `servesGame`.
     */
    private fun isNewgroundsHost(host: String): Boolean =
        remoteDomains.any { host == it || host.endsWith(".$it") }

    private fun canPassThrough(host: String): Boolean {
        // With remote requests off, nothing passes through, whatever the other settings say.
        if (!allowRemoteRequests) return false
        // A Newgrounds host passes when the launch allows Newgrounds; any other host needs
        // `passesToNetwork`, which also needs `allowNetwork`.
        return (launch.allowNewgroundsRemote && remoteDomains.any { host == it || host.endsWith(".$it") }) ||
            passesToNetwork(host, allowNetwork, adRules)
    }

    /**
     * Serves a host's files from the shared htdocs folder when that host is listed there.
     */
    private fun sharedResponse(host: String, path: String, request: PhpScriptRequest?): RuntimeWebResponse? {
        val root = sharedRoot ?: return null
        if (!SharedHtdocs.hasHost(host)) return null
        // The query and leading slashes are removed before building names.
        val requested = path.substringBefore('?').trimStart('/')
        // The path itself, then a directory's index.php and index.html.
        return listOf(
            "$host/$requested".trimEnd('/'),
            "${"$host/$requested".trimEnd('/')}/index.php".takeIf { requested.isBlank() || requested.endsWith('/') },
            "$host/${requested}index.html".takeIf { requested.isBlank() || requested.endsWith('/') },
        ).firstNotNullOfOrNull { name ->
            val entry = root.resolve(name ?: return@firstNotNullOfOrNull null) ?: return@firstNotNullOfOrNull null
            // Scripts run through PHP when it is available; a missing file or a null result falls
            // through to serving the entry as it is.
            request?.takeIf { PhpRuntime.isScript(entry.extension) && PhpRuntime.available() }?.let {
                val script = File(root.folder, entry.relativePath).takeIf(File::isFile) ?: return@let null
                PhpRuntime.run(PhpRequest(
                    scriptPath = script.path,
                    scriptName = "/${entry.relativePath}",
                    documentRoot = root.folder.path,
                    method = it.method,
                    queryString = it.queryString,
                    requestUri = it.requestUri,
                    host = it.host,
                    body = it.body,
                    headers = it.headers,
                ))?.let { response -> return@firstNotNullOfOrNull response }
            }
            // A static entry is streamed with CORS headers and its stored length.
            RuntimeWebResponse(
                runtimeMimeType(entry.extension),
                null,
                entry.open(),
                headers = RuntimeWebResponse.corsHeaders() + mapOf("Content-Length" to entry.length.toString()),
            )
        }
    }

    /**
     * Downloads a missing file from the Flashpoint archive, stores it in the content root, and
     * serves it.
     */
    private fun legacyArchiveResponse(uri: Uri): RuntimeWebResponse? {
        // Needs both the launch flag and this handler's remote flag, and an HTTP client.
        if (!launch.allowLegacyArchiveFallback || !allowRemoteRequests) return null
        val client = httpClient ?: return null
        // Archive files come first, then fallback files; two entries with the same URL are tried
        // only once.
        val candidates = (
            FlashpointContentUrls.archiveFiles(uri.host.orEmpty(), uri.encodedPath.orEmpty()) +
                FlashpointContentUrls.fallbackFiles(uri.host.orEmpty(), uri.encodedPath.orEmpty())
            ).distinctBy { it.url }
        // Candidates are tried in order, and the first successful download is returned.
        for (candidate in candidates) {
            val response = runCatching {
                client.newCall(
                    Request.Builder()
                        .url(candidate.url)
                        .header("User-Agent", "Swiff Flashpoint Runtime")
                        .build(),
                ).execute().use { response ->
                    if (!response.isSuccessful) return@use null
                    // The body is read fully so the same bytes can be stored and served.
                    val bytes = response.body.bytes()
                    // Storing under the candidate's relative path lets later requests find the
                    // file locally instead of downloading it again.
                    launch.contentRoot.store(candidate.relativePath, bytes)
                    val contentType = response.header("Content-Type").orEmpty()
                    // A blank Content-Type falls back to the type for the file's extension.
                    val mime = contentType.substringBefore(';').ifBlank {
                        runtimeMimeType(candidate.relativePath.substringAfterLast('.', ""))
                    }
                    val charset = contentType.substringAfter("charset=", "").substringBefore(';').ifBlank { null }
                    Log.d("Runtime", "Flashpoint archive hit host=${uri.host.orEmpty()} path=${candidate.relativePath.takeLast(240)} bytes=${bytes.size}")
                    RuntimeWebResponse(
                        mime,
                        charset,
                        ByteArrayInputStream(bytes),
                        headers = RuntimeWebResponse.corsHeaders() + mapOf("Content-Length" to bytes.size.toString()),
                    )
                }
            }.onFailure {
                // An error on one candidate is logged and the loop moves on to the next.
                Log.w("Runtime", "Flashpoint archive failed host=${uri.host.orEmpty()} path=${candidate.relativePath.takeLast(240)}: ${it.message}")
            }.getOrNull()
            if (response != null) return response
        }
        // Null means no candidate could be downloaded, so the caller tries its next source.
        return null
    }

    /**
     * The preload scripts go in first, and the focus markup is then added on top of that result.
     */
    private fun prepared(response: RuntimeWebResponse, host: String): RuntimeWebResponse =
        focused(preloaded(response, host))

    /** Inserts the page preload scripts right after the opening head tag, or before the page without one. */
    private fun preloaded(response: RuntimeWebResponse, host: String): RuntimeWebResponse {
        // Only successful HTML responses with a known host are changed; everything else passes
        // through.
        if (host.isBlank() || response.statusCode !in 200..299 ||
            !response.mimeType.contains("html", true)
        ) return response
        // If the body cannot be read, the response is returned as it was.
        val html = runCatching { response.stream.use { it.readBytes().toString(Charsets.ISO_8859_1) } }
            .getOrNull() ?: return response
        val preload = GamePagePreloads.scripts("http://$host/__swiff__")
        // Inserts right after the first tag matching "<head…>"; a page with no match gets the
        // scripts at its very start.
        val shaped = Regex("<head[^>]*>", RegexOption.IGNORE_CASE).find(html)
            ?.let { html.replaceRange(it.range.last + 1, it.range.last + 1, preload) }
            ?: (preload + html)
        val bytes = shaped.toByteArray(Charsets.ISO_8859_1)
        // Status and reason are kept, and Content-Length is replaced with the new size.
        return RuntimeWebResponse(
            response.mimeType,
            response.encoding,
            ByteArrayInputStream(bytes),
            response.statusCode,
            response.reasonPhrase,
            response.headers - "Content-Length" + mapOf("Content-Length" to bytes.size.toString()),
        )
    }

    /**
     * Like the other rewrites, this one maps bytes through ISO-8859-1, so the page keeps its own
     * encoding and label.
     */
    private fun focused(response: RuntimeWebResponse): RuntimeWebResponse {
        // Runs only when `onlyShowGameContent` is set, and only for successful HTML.
        if (!onlyShowGameContent || response.statusCode !in 200..299 ||
            !response.mimeType.contains("html", true)
        ) return response
        val html = runCatching {
            response.stream.use { it.readBytes().toString(Charsets.ISO_8859_1) }
        }.getOrNull() ?: return response
        // Makes html and body fill the view with no margins, no scrolling and a black background.
        val style = "<style id=\"swiff-focus-style\">html,body{width:100%!important;height:100%!important;margin:0!important;padding:0!important;overflow:hidden!important;background:#000!important}</style>"
        // After the DOM loads, a MutationObserver looks for object or embed elements that load a
        // .swf or have the Flash MIME type, picks the largest, and sets its scale to noborder. It
        // then fixes it over the whole viewport on top and resets its ancestors' layout; the
        // `focused` flag makes this happen only once.
        val script = "<script>(function(){let focused=false;let observer=null;const clear=(node)=>{let parent=node.parentElement;while(parent&&parent!==document.body){Object.assign(parent.style,{position:'static',width:'100%',height:'100%',margin:'0',padding:'0',overflow:'hidden'});parent=parent.parentElement}};const apply=()=>{if(focused)return;const flash=Array.from(document.querySelectorAll('object,embed')).filter(n=>/\\.swf(?:$|[?#])/i.test(n.data||n.src||'')||String(n.type||'').toLowerCase()==='application/x-shockwave-flash');if(!flash.length)return;const target=flash.sort((a,b)=>(b.clientWidth*b.clientHeight)-(a.clientWidth*a.clientHeight))[0];focused=true;if(observer)observer.disconnect();target.setAttribute('scale','noborder');Object.assign(target.style,{position:'fixed',left:'0',top:'0',right:'auto',bottom:'auto',width:'100vw',height:'100vh',maxWidth:'none',maxHeight:'none',margin:'0',padding:'0',border:'0',zIndex:'2147483647',display:'block',transform:'none'});clear(target)};const start=()=>{if(observer)return;observer=new MutationObserver(apply);observer.observe(document.documentElement,{childList:true,subtree:true});apply()};if(document.readyState==='loading')addEventListener('DOMContentLoaded',start,{once:true});else start()})()</script>"
        // Placed after the opening head tag, like the preload scripts, so the style and script
        // come ahead of the page's own markup.
        val focused = Regex("<head[^>]*>", RegexOption.IGNORE_CASE).find(html)
            ?.let { html.replaceRange(it.range.last + 1, it.range.last + 1, style + script) }
            ?: (style + script + html)
        val bytes = focused.toByteArray(Charsets.ISO_8859_1)
        return RuntimeWebResponse(
            response.mimeType,
            response.encoding,
            ByteArrayInputStream(bytes),
            response.statusCode,
            response.reasonPhrase,
            response.headers - "Content-Length" + mapOf("Content-Length" to bytes.size.toString()),
        )
    }

    private fun originFor(url: String): String {
        val parsed = Uri.parse(url)
        return "${parsed.scheme?.takeIf { it.isNotBlank() } ?: "https"}://${parsed.host?.takeIf { it.isNotBlank() } ?: "www.newgrounds.com"}"
    }
}
