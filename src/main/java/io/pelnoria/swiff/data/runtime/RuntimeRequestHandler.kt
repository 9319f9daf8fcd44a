/*
 * Implements the in-app web server logic: handle maps each request's method, URI, body and headers
 * to a RuntimeWebResponse. Non-local hosts and /proxy requests go to the proxy handler, then to
 * the browse proxy, and are blocked if neither answers. Bridge endpoints exchange savedata, audio
 * samples and player logs. /assets serves packaged player files with ETags, and /games and /custom
 * serve content roots, with optional PHP runs, HTML5 script and XML patches, and preload scripts
 * injected into game pages. The companion holds the handler built most recently as active, plus a
 * map of registered game roots and the root and host registered last, which serve paths nothing
 * else matches. The companion also builds the player URLs whose query parameters those pages read.
 */
package io.pelnoria.swiff.data.runtime

import android.content.Context
import android.net.Uri
import android.util.Log
import io.pelnoria.swiff.data.remoteplay.AudioSink
import io.pelnoria.swiff.domain.isWebLaunchCommand
import java.io.ByteArrayInputStream
import java.io.File
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets
import java.util.concurrent.ConcurrentHashMap

/** Patches HTML5 portal scripts that read the duration of undecoded audio. */
internal fun compatibleHtml5Script(source: String): String = source
    // Falls back to the sample's own duration when it has no decoded buffer.
    .replace(
        Regex("""return audio_sampledata\[([A-Za-z_$][\w$]*)\]\.buffer\.duration"""),
        "return audio_sampledata[$1].buffer?audio_sampledata[$1].buffer.duration:audio_sampledata[$1].duration",
    )

/**
 * Escapes `<` and bare `&` inside quoted attribute values so the markup
 * parses as XML. Quoted `>` does not end the tag, and entity references
 * such as `&nbsp;` are left as they are.
 */
internal fun compatibleHtml5Xml(source: String): String {
    val out = StringBuilder(source.length)
    // tagQuote holds the quote character of the attribute value being read, or null outside a
    // value.
    var tagQuote: Char? = null
    var insideTag = false
    for (index in source.indices) {
        val character = source[index]
        val quote = tagQuote
        // Inside a value, only the same quote character closes it, so a ' inside "…" is copied as
        // it is.
        if (quote != null) {
            when (character) {
                quote -> {
                    out.append(character)
                    tagQuote = null
                }
                '<' -> out.append("&lt;")
                // Keep entity references; escape any other ampersand.
                '&' -> {
                    // The semicolon must sit 2 to 32 characters ahead, so the entity body is 1 to
                    // 31 characters long. For example, &amp; gives the body "amp".
                    val semicolon = source.indexOf(';', index + 1)
                        .takeIf { it in (index + 2)..minOf(index + 32, source.lastIndex) }
                    // body is null when no semicolon lies in range. Such an ampersand, as in
                    // "x&y=1", becomes "&amp;".
                    val body = semicolon?.let { source.substring(index + 1, it) }
                    // Decimal (&#38;), hex (&#x26;) and named references are kept as they are.
                    val declaredXmlEntity = body?.matches(Regex("#[0-9]+|#x[0-9A-Fa-f]+|[A-Za-z_:][A-Za-z0-9_.:-]*")) == true
                    if (declaredXmlEntity) out.append(character) else out.append("&amp;")
                }
                else -> out.append(character)
            }
        } else {
            when {
                // A quote starts a value only inside a tag, so quotes in element text are copied
                // without any effect.
                insideTag && (character == '"' || character == '\'') -> tagQuote = character
                character == '<' -> insideTag = true
                character == '>' -> insideTag = false
            }
            out.append(character)
        }
    }
    return out.toString()
}

/**
 * Values after session, sandbox, cookie and authorization keys are replaced, ignoring case; the
 * key and separator are kept. For example, ngio_session_id":"abc" becomes
 * ngio_session_id":"<redacted>". A value ends at a quote, whitespace, comma, semicolon or '}'.
 */
internal fun redactRuntimeLog(message: String): String = message.replace(
    Regex("""(?i)(NewgroundsAPI_(?:SessionID|SandboxID)|ngio_session_id|session(?:_id|id)?|sandbox(?:_id|id)?|cookie|authorization)(["']?\s*[=:]\s*["']?)[^"'\s,;}]+"""),
    "$1$2<redacted>",
)

class RuntimeRequestHandler(context: Context) {
    private val appContext = context.applicationContext
    private val gamesRoot = appContext.filesDir.resolve("games")
    // The app's last update time, in hex, becomes part of every asset ETag, so updating the app
    // changes all ETags. It is "0" when the lookup fails.
    private val assetVersion = runCatching {
        appContext.packageManager.getPackageInfo(appContext.packageName, 0).lastUpdateTime.toString(16)
    }.getOrDefault("0")
    private val customRoot = appContext.filesDir.resolve("custom")
    // Setting a handler links it back to this request handler through setRuntimeHandler.
    @Volatile var proxyHandler: RuntimeProxyHandler? = null
        set(value) {
            field = value
            value?.setRuntimeHandler(this)
        }
    @Volatile var browseProxy: BrowseProxy? = null
    // The synchronized setters pair with clearSavedataBridge, so its compare-and-clear cannot
    // interleave with a new assignment.
    @Volatile @set:Synchronized var audioSink: AudioSink? = null
    @Volatile @set:Synchronized var savedataBridge: SavedataBridge? = null
    // Each new instance replaces the companion's active handler.
    init { active = this }

    @Synchronized
    fun clearSavedataBridge(bridge: SavedataBridge) {
        // The bridge is cleared only when it is the same instance. A closing old session therefore
        // cannot remove a newer bridge.
        if (savedataBridge === bridge) savedataBridge = null
    }

    fun handle(
        method: String,
        uri: Uri,
        body: ByteArray,
        headers: Map<String, String> = emptyMap(),
    ): RuntimeWebResponse {
        val path = uri.path.orEmpty()
        // Requests under the internal prefix are re-dispatched as plain local requests.
        if (path.startsWith(InternalPrefix)) {
            val query = uri.encodedQuery?.let { "?$it" }.orEmpty()
            return handle(
                method,
                Uri.parse("http://127.0.0.1${path.removePrefix(InternalPrefix)}$query"),
                body,
                headers,
            )
        }
        val host = uri.host.orEmpty()
        // Requests to other hosts go to the game proxy first, then to the browse proxy; if neither
        // answers, they are blocked.
        if (!isLocalHost(host)) {
            proxyHandler?.handleRuntime(method, uri, body, headers)?.let { return it }
            browseProxy?.let { return it.fetch(method, uri, body, headers) }
            return RuntimeWebResponse.blocked()
        }
        if (path == "/bridge/savedata/restore") {
            // A restore succeeds only when the session query equals the bridge's sessionId.
            // Otherwise, or when there is no saved data, the response is "{}".
            val session = savedataBridge?.takeIf { uri.getQueryParameter("session") == it.sessionId }
            val text = session?.restore().orEmpty().ifBlank { "{}" }.toByteArray()
            return RuntimeWebResponse("application/json", "utf-8", ByteArrayInputStream(text), headers = RuntimeWebResponse.corsHeaders())
        }
        if (path == "/bridge/savedata/sync") {
            val session = savedataBridge
            if (method == "POST" && session != null && uri.getQueryParameter("session") == session.sessionId) {
                // Only a POST with a matching session is stored. The reply is always "{}", so the
                // page cannot tell a rejected sync apart.
                session.sync(body.toString(StandardCharsets.UTF_8))
            } else Log.w("Runtime", "Savedata sync rejected method=$method bridge=${session != null} session=${uri.getQueryParameter("session") != null}")
            return RuntimeWebResponse("application/json", "utf-8", ByteArrayInputStream("{}".toByteArray()), headers = RuntimeWebResponse.corsHeaders())
        }
        if (path == "/bridge/runtime/audio") {
            if (method == "OPTIONS") return RuntimeWebResponse.preflight()
            val sink = audioSink
            if (method == "POST" && sink != null && body.isNotEmpty()) {
                // The rate defaults to 48000 Hz and the channel count to 2. The body is read as
                // little-endian samples of 2 bytes each.
                val sampleRate = uri.getQueryParameter("rate")?.toIntOrNull() ?: 48_000
                val channels = uri.getQueryParameter("channels")?.toIntOrNull() ?: 2
                val samples = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN)
                sink.write(samples, 2, channels, sampleRate)
            }
            return RuntimeWebResponse(
                "application/json",
                "utf-8",
                ByteArrayInputStream("{}".toByteArray(StandardCharsets.UTF_8)),
                headers = RuntimeWebResponse.corsHeaders(),
            )
        }
        if (path == "/bridge/runtime/log") {
            // Player traces are redacted and cut to 2000 characters before logging.
            if (method == "POST") Log.d("Runtime", "Player trace: ${redactRuntimeLog(body.toString(StandardCharsets.UTF_8)).take(2_000)}")
            return RuntimeWebResponse("application/json", "utf-8", ByteArrayInputStream("{}".toByteArray()), headers = RuntimeWebResponse.corsHeaders())
        }
        if (path == "/proxy") {
            if (method == "OPTIONS") return RuntimeWebResponse.preflight()
            // /proxy takes the target from its url query parameter. /proxy/<target> below takes it
            // from the path.
            val target = Uri.parse(uri.getQueryParameter("url").orEmpty())
            proxyHandler?.handleRuntime(method, target, body, headers)?.let { return it }
            browseProxy?.let { return it.fetch(method, target, body, headers) }
            return RuntimeWebResponse.blocked()
        }
        val encodedPath = uri.encodedPath.orEmpty()
        if (encodedPath.startsWith("/proxy/")) {
            if (method == "OPTIONS") return RuntimeWebResponse.preflight()
            // The remainder of the raw path is percent-decoded to recover the full target URL.
            val target = Uri.parse(URLDecoder.decode(encodedPath.removePrefix("/proxy/"), StandardCharsets.UTF_8.name()))
            proxyHandler?.handleRuntime(method, target, body, headers)?.let { return it }
            browseProxy?.let { return it.fetch(method, target, body, headers) }
            return RuntimeWebResponse.blocked()
        }
        // Each player's files come from the asset folder of the same name. html5 uses its own
        // method, but that method builds the same kind of response.
        if (path.startsWith("/assets/ruffle/")) return assetResponse("ruffle", path.removePrefix("/assets/ruffle/"), headers)
        if (path.startsWith("/assets/awayfl/")) return assetResponse("awayfl", path.removePrefix("/assets/awayfl/"), headers)
        if (path.startsWith("/assets/dirplayer/")) return assetResponse("dirplayer", path.removePrefix("/assets/dirplayer/"), headers)
        if (path.startsWith("/assets/html5/")) return html5AssetResponse(path.removePrefix("/assets/html5/"), headers)
        if (path.startsWith("/assets/scratch/")) return assetResponse("scratch", path.removePrefix("/assets/scratch/"), headers)
        if (path == "/assets/plugin/player.html") return pluginPlayerResponse(uri)
        // Game and custom requests carry the request details so that PHP scripts can run.
        if (path.startsWith("/games/")) return gameResponse(uri, path.removePrefix("/games/"), scriptRequest(method, uri, body, headers))
        if (path.startsWith("/custom/")) return fileResponse(customRoot, path.removePrefix("/custom/"), request = scriptRequest(method, uri, body, headers))
        if (path.startsWith("/blocked")) return RuntimeWebResponse.blocked()
        // Unmatched paths are looked up in the active game root, then sent to the proxy handler
        // under its domain.
        localAssetResponse(path.trimStart('/'))?.let { return it }
        return proxyHandler?.let { it.handleRuntime(method, Uri.parse("http://${it.domain}${uri.encodedPath.orEmpty()}${uri.encodedQuery?.let { query -> "?$query" }.orEmpty()}"), body, headers) } ?: RuntimeWebResponse.blocked()
    }

    // Any port is removed before the host is checked against the proxy handler or the browse
    // proxy.
    fun canProxyHost(host: String): Boolean = proxyHandler?.canHandle(Uri.parse("https://${host.substringBefore(':')}/")) == true || browseProxy?.allows(host) == true

    private fun assetResponse(root: String, relativePath: String, headers: Map<String, String>): RuntimeWebResponse {
        // A path that normalizedContentPath rejects gets a 404.
        val normalized = normalizedContentPath(relativePath) ?: return RuntimeWebResponse.notFound()
        return packagedAssetResponse("$root/$normalized", headers)
    }

    private fun html5AssetResponse(relativePath: String, headers: Map<String, String>): RuntimeWebResponse {
        val normalized = normalizedContentPath(relativePath) ?: return RuntimeWebResponse.notFound()
        return packagedAssetResponse("html5/$normalized", headers)
    }

    // The ETag combines assetVersion and the path's hashCode. Files whose name starts with 16 or
    // more hex characters and ends in .js or .wasm are cached for a year as immutable; other files
    // must be revalidated. A matching If-None-Match returns an empty 304.
    private fun packagedAssetResponse(assetPath: String, headers: Map<String, String>): RuntimeWebResponse {
        val fingerprint = assetPath.hashCode().toString(16)
        val etag = "\"$assetVersion-$fingerprint\""
        val immutable = Regex("""(?:^|/)[0-9a-f]{16,}[^/]*\.(?:js|wasm)$""", RegexOption.IGNORE_CASE).containsMatchIn(assetPath)
        val cacheHeaders = mapOf(
            "ETag" to etag,
            "Cache-Control" to if (immutable) "public, max-age=31536000, immutable"
                else "no-cache",
        )
        if (headers.entries.firstOrNull { it.key.equals("If-None-Match", true) }?.value
                ?.split(',')?.any { it.trim() == etag } == true
        ) return RuntimeWebResponse(runtimeMimeType(assetPath.substringAfterLast('.', "")), null, ByteArrayInputStream(ByteArray(0)), 304, "Not Modified", RuntimeWebResponse.corsHeaders() + cacheHeaders)
        return runCatching {
            RuntimeWebResponse(runtimeMimeType(assetPath.substringAfterLast('.', "").lowercase()), null, appContext.assets.open(assetPath), headers = RuntimeWebResponse.corsHeaders() + cacheHeaders)
        }.getOrElse { RuntimeWebResponse.blocked() }
    }

    // Serves an HTML page with an object tag that loads the swf parameter with its flashvars. The
    // page's script refocuses the object on load, at 100, 500, 1500 and 3000 ms after load, and
    // when the page regains focus or visibility.
    private fun pluginPlayerResponse(uri: Uri): RuntimeWebResponse {
        // '&' is escaped first so the entities added later are not escaped twice.
        fun HttpQueryParameter(value: String): String = value
            .replace("&", "&amp;")
            .replace("\"", "&quot;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
        val movie = HttpQueryParameter(uri.getQueryParameter("swf").orEmpty())
        val flashvars = HttpQueryParameter(uri.getQueryParameter("flashvars").orEmpty())
        val html = """<!doctype html><html><head><meta charset="utf-8"><style>html,body,object{width:100%;height:100%;margin:0;overflow:hidden;background:#000;display:block}</style></head><body><object data="$movie" type="application/x-shockwave-flash"><param name="movie" value="$movie"><param name="allowFullScreen" value="true"><param name="allowScriptAccess" value="always"><param name="FlashVars" value="$flashvars"></object><script>(function(){function f(){var o=document.querySelector("object");if(o&&o.focus)try{o.focus()}catch(e){}}window.addEventListener("load",function(){f();[100,500,1500,3000].forEach(function(d){setTimeout(f,d)})});window.addEventListener("focus",f);document.addEventListener("visibilitychange",f)})();</script></body></html>"""
        val bytes = html.toByteArray()
        return RuntimeWebResponse("text/html", "utf-8", ByteArrayInputStream(bytes), headers = RuntimeWebResponse.corsHeaders() + ("Content-Length" to bytes.size.toString()))
    }

    private fun fileResponse(
        root: File,
        path: String,
        compatibleHtml5: Boolean = false,
        request: PhpScriptRequest? = null,
    ): RuntimeWebResponse = contentResponse(LocalContentRoot(root), path, compatibleHtml5, request)

    // A path that the root cannot resolve gets a 404.
    private fun contentResponse(
        root: RuntimeContentRoot,
        path: String,
        compatibleHtml5: Boolean = false,
        request: PhpScriptRequest? = null,
    ): RuntimeWebResponse {
        // A path that the root cannot resolve gives 404. The path arrives already decoded.
        val relativePath = path
        val file = root.resolve(relativePath) ?: return RuntimeWebResponse.notFound()
        // A PHP run, when one applies, replaces normal file serving.
        phpResponse(root, file, request)?.let { return it }
        // In HTML5 mode, .js and .xml files are rewritten in memory, and Content-Length is taken
        // from the rewritten bytes. All other files are streamed unchanged.
        if (compatibleHtml5 && file.extension == "js") {
            val source = file.open().bufferedReader().use { it.readText() }
            val bytes = compatibleHtml5Script(source).toByteArray()
            return RuntimeWebResponse("application/javascript", "utf-8", ByteArrayInputStream(bytes), headers = RuntimeWebResponse.corsHeaders() + ("Content-Length" to bytes.size.toString()))
        }
        if (compatibleHtml5 && file.extension == "xml") {
            val source = file.open().bufferedReader().use { it.readText() }
            val bytes = compatibleHtml5Xml(source).toByteArray()
            return RuntimeWebResponse("application/xml", "utf-8", ByteArrayInputStream(bytes), headers = RuntimeWebResponse.corsHeaders() + ("Content-Length" to bytes.size.toString()))
        }
        return RuntimeWebResponse(
            runtimeMimeType(file.extension),
            null,
            file.open(),
            headers = RuntimeWebResponse.corsHeaders() + ("Content-Length" to file.length.toString()),
        )
    }

    // The host defaults to "localhost" when the URI has none.
    private fun scriptRequest(method: String, uri: Uri, body: ByteArray, headers: Map<String, String>) = PhpScriptRequest(method, uri.encodedQuery.orEmpty(),
        uri.encodedPath.orEmpty() + uri.encodedQuery?.let { "?$it" }.orEmpty(), uri.host.orEmpty().ifBlank { "localhost" }, body, headers)

    // PHP runs only when there is a request, the extension is a script type, the runtime is
    // available and the root is a LocalContentRoot with a real file. Other roots never run PHP.
    private fun phpResponse(root: RuntimeContentRoot, file: RuntimeContentEntry, request: PhpScriptRequest?): RuntimeWebResponse? {
        request ?: return null
        if (!PhpRuntime.isScript(file.extension) || !PhpRuntime.available()) return null
        val local = root as? LocalContentRoot ?: return null
        val physical = File(local.folder, file.relativePath).takeIf { it.isFile } ?: return null
        return PhpRuntime.run(PhpRequest(physical.path, "/${file.relativePath}", local.folder.path,
            request.method, request.queryString, request.requestUri, request.host, request.body, request.headers))
    }

    // The path is "<id>/<rest>", so "42/sub/index.html" gives the id "42" and the local path
    // "sub/index.html". A path without a slash gives a blank id and falls through to gamesRoot.
    private fun gameResponse(uri: Uri, path: String, request: PhpScriptRequest? = null): RuntimeWebResponse {
        val relativePath = path.replace('\\', '/')
        val identifier = relativePath.substringBefore('/', "")
        val localPath = relativePath.substringAfter('/', "")
        val registeredRoot = gameRoots[identifier]
        val bridgeBaseUrl = uri.getQueryParameter("__swiff_bridge").orEmpty()
        val flashRuntime = uri.getQueryParameter("__swiff_flash").orEmpty()
        val shockwave = uri.getQueryParameter("__swiff_shockwave").orEmpty()
        // A page is wrapped only when the bridge parameter is present and either the file is a web
        // launch page or the Flash or Shockwave flag is set.
        if (registeredRoot != null && bridgeBaseUrl.isNotBlank()) {
            val file = registeredRoot.resolve(localPath)
            if (file != null && (isWebLaunchCommand(file.name) || flashRuntime.isNotBlank() || shockwave.isNotBlank())) {
                val session = scriptStringLiteral(bridgeBaseUrl)
                val directorBridge = if (shockwave.isBlank()) ""
                    else """<script src="/assets/dirplayer/dirplayer-polyfill.js" data-disable-flash data-xtra-host-base="/assets/dirplayer/"></script>"""
                // When a Flash or Shockwave flag is set, navigator.userAgent, appVersion and
                // platform are redefined to fixed desktop Linux values.
                val flashAgent = if (flashRuntime.isBlank() && shockwave.isBlank()) "" else """<script>try{Object.defineProperty(navigator,'userAgent',{configurable:true,get:()=>"Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"});Object.defineProperty(navigator,'appVersion',{configurable:true,get:()=>"5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"});Object.defineProperty(navigator,'platform',{configurable:true,get:()=>"Linux x86_64"})}catch(e){}</script>"""
                val phpHtml = phpResponse(registeredRoot, file, request)
                    ?.stream?.readBytes()?.decodeToString()
                // The page source is the PHP output when available, otherwise the file itself.
                val source = phpHtml ?: file.open().bufferedReader().use { it.readText() }
                // Only pages for the Ruffle runtime are patched.
                val compatible = if (flashRuntime == FlashRuntime.RUFFLE.id) {
                    // Drop top-frame reloads and install the SWFObject shim right after the swfobject script.
                    val withoutStandaloneTopReload = source.replace(
                        Regex("""(?:window\.)?top\.location(?:\.href)?\s*=\s*(?:window\.)?self\.location(?:\.href)?\s*;?""", RegexOption.IGNORE_CASE),
                        "");
                    val patch = swfObjectPatch(session, uri)
                    withoutStandaloneTopReload.replace(Regex("""(<script\b[^>]*\bsrc\s*=\s*["'][^"']*swfobject[^"']*["'][^>]*>\s*</script\s*>)""", RegexOption.IGNORE_CASE)) { it.value + patch }
                } else source
                // The preload scripts go right after the opening <head> tag, or at the very start
                // when the page has none.
                val preloadScripts = flashAgent + GamePagePreloads.scripts(bridgeBaseUrl) + directorBridge
                val head = Regex("<head[^>]*>", RegexOption.IGNORE_CASE).find(compatible)
                val html = if (head != null) compatible.replaceRange(head.range.last + 1, head.range.last + 1, preloadScripts)
                    else preloadScripts + compatible
                val bytes = html.toByteArray(Charsets.UTF_8)
                return RuntimeWebResponse("text/html", "utf-8", ByteArrayInputStream(bytes), headers = RuntimeWebResponse.corsHeaders())
            }
        }
        if (registeredRoot != null && localPath.isNotBlank()) {
            val file = registeredRoot.resolve(localPath)
            if (file != null) {
                // Files of 4 MiB or more and common media files are logged with their size.
                if (file.length >= 4_194_304L || file.extension in setOf("mp3", "ogg", "wav", "m4a", "mp4", "webm")) {
                    Log.d("Runtime", "HTML5 local asset bytes=${file.length} path=${localPath.takeLast(240)}")
                }
                return contentResponse(registeredRoot, localPath, compatibleHtml5 = true, request = request)
            }
            Log.d("Runtime", "HTML5 local miss path=${localPath.takeLast(240)}")
            // A local miss tries the archive, then the proxy handler's HTML5 fallback, and finally
            // answers 404.
            archiveFallback(localPath)?.let { return it }
            return proxyHandler?.handleHtml5Fallback(localPath) ?: RuntimeWebResponse.notFound()
        }
        return fileResponse(gamesRoot, path)
    }

    private fun archiveFallback(path: String): RuntimeWebResponse? {
        val handler = proxyHandler ?: return null
        val normalized = path.replace('\\', '/').trimStart('/')
                .removePrefix("content/")
        // The first path segment names the original host.
        val host = normalized.substringBefore('/')
        val child = normalized.substringAfter('/', "")
        if (!host.contains('.') || child.isBlank()) return null
        val response = handler.handleRuntime("GET", Uri.parse("http://$host/$child"), ByteArray(0), emptyMap())
        if (response != null) Log.d("Runtime", "Archive fallback host=$host path=${child.takeLast(200)} code=${response.statusCode}")
        return response?.takeIf { it.statusCode in 200..299 }
    }

    // Builds a script that replaces swfobject.embedSWF with an iframe running the Ruffle player.
    // It passes the page's savedata, display and flashvars settings, and fills the viewport unless
    // __swiff_focus is "false". bridgeBaseUrl arrives already escaped by scriptStringLiteral.
    private fun swfObjectPatch(bridgeBaseUrl: String, uri: Uri): String {
        // Quality, renderer and alignment keep letters only, and the other text values are
        // escaped, so all of them can sit inside quoted script strings.
        val quality = uri.getQueryParameter("__swiff_flash_quality").orEmpty().ifBlank { "high" }.filter(Char::isLetter)
        val renderer = uri.getQueryParameter("__swiff_flash_renderer").orEmpty().filter(Char::isLetter)
        val session = scriptStringLiteral(uri.getQueryParameter("__swiff_savedata").orEmpty())
        val resolution = scriptStringLiteral(uri.getQueryParameter("__swiff_resolution").orEmpty().ifBlank { "auto" })
        val stretch = uri.getQueryParameter("__swiff_stretch") == "true"
        val alignment = uri.getQueryParameter("__swiff_alignment").orEmpty().ifBlank { "center" }.filter(Char::isLetter)
        val focus = uri.getQueryParameter("__swiff_focus") != "false"
        return "<script>(function(){const api=window.swfobject;if(!api||api.__swiff)return;api.__swiff=true;api.getFlashPlayerVersion=()=>({major:32,minor:0,release:0});api.hasFlashPlayerVersion=()=>true;api.embedSWF=(source,id,width,height,version,install,variables,parameters,attributes,callback)=>{const render=()=>{const host=document.getElementById(id);if(!host){if(callback)callback({success:false,id:id});return}const swf=new URL(source,location.href);const options=new URLSearchParams({swf:swf.href,quality:'$quality',renderer:'$renderer',resolution:'$resolution',stretch:'$stretch',alignment:'$alignment',routing:'true',baseUrl:new URL('.',swf).href,pageUrl:location.href,bridgeBaseUrl:'$bridgeBaseUrl',savedataSession:'$session',flashvars:JSON.stringify(variables||{})});const player=document.createElement('iframe');player.id=attributes&&attributes.id||id;player.name=attributes&&attributes.name||player.id;player.dataset.swiffFlashPlayer='ruffle';player.dataset.swiffOriginalWidth=width;player.dataset.swiffOriginalHeight=height;player.src='$bridgeBaseUrl/assets/ruffle/player.html?'+options;player.style.border='0';player.style.background='#000';player.setAttribute('allow','autoplay; fullscreen');host.replaceChildren();host.style.display='block';if($focus){Object.assign(player.style,{position:'fixed',inset:'0',width:'100vw',height:'100vh',zIndex:'2147483646'});document.documentElement.style.overflow='hidden';document.body.style.overflow='hidden';document.body.appendChild(player)}else{player.style.width=width;player.style.height=height;host.appendChild(player)}console.log('SWIFF_EMBED_REQUEST:'+swf.pathname);if(callback)callback({success:true,id:id,ref:player})};if(document.readyState==='loading')document.addEventListener('DOMContentLoaded',render,{once:true});else render()}})()</script>"
    }

    private fun scriptStringLiteral(value: String): String = value
        .replace("\\", "\\\\")
        .replace("'", "\\'")
        .replace("\"", "\\\"")
        .replace("<", "\\u003c")
        .replace(">", "\\u003e")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
        .replace("\u2028", "\\u2028")
        .replace("\u2029", "\\u2029")

    // The path is tried in the active root, then under content/<host>/. For example, host "a.com"
    // and path "img/x.png" give "content/a.com/img/x.png".
    private fun localAssetResponse(path: String): RuntimeWebResponse? {
        val root = activeGameRoot ?: return null
        if (root.resolve(path) != null) return contentResponse(root, path)
        val host = activeGameHost
        val hostedPath = "content/$host/$path".takeIf { host.isNotBlank() && root.resolve(it) != null }
        return hostedPath?.let { contentResponse(root, it) }
    }

    companion object {
        /**
         * Paths under this prefix are handled again as local requests, and sameOriginPlayerBase
         * builds player bases from it.
         */
        const val InternalPrefix = "/__swiff__"
        @Volatile var active: RuntimeRequestHandler? = null
            private set
        /**
         * These hold the root and host registered last; localAssetResponse uses them for paths
         * nothing else matches.
         */
        @Volatile private var activeGameRoot: RuntimeContentRoot? = null
        /**
         * Game roots are keyed by the id that appears as the first /games/ segment.
         */
        private val gameRoots = ConcurrentHashMap<String, RuntimeContentRoot>()
        @Volatile private var activeGameHost = ""
        fun pluginPlayerUrl(baseUrl: String, swfUrl: String, flashvars: String): String =
            "$baseUrl/assets/plugin/player.html?swf=${URLEncoder.encode(swfUrl, StandardCharsets.UTF_8.name())}&flashvars=${URLEncoder.encode(flashvars, StandardCharsets.UTF_8.name())}"
        fun registerGameRoot(identifier: String, root: File, host: String = "") = registerGameRoot(identifier, LocalContentRoot(root), host)
        /**
         * Registering replaces any root stored under the same id. It also makes this root and host
         * the active ones.
         */
        fun registerGameRoot(identifier: String, root: RuntimeContentRoot, host: String = "") {
            gameRoots[identifier] = root
            activeGameRoot = root
            activeGameHost = host
        }

        fun gameUrl(baseUrl: String, gameFolder: String, entryPath: String): String =
            "$baseUrl/games/${encodePath(gameFolder)}/${encodePath(entryPath)}"
        fun customUrl(baseUrl: String, path: String): String = "$baseUrl/custom/${encodePath(path)}"
        /**
         * Each text value is URL-encoded. Booleans, alignment and framerate are added as they are,
         * and only the digits of version are kept.
         */
        fun playerUrl(bridgeBaseUrl: String, swfUrl: String, quality: String, renderer: String, resolution: String, stretch: Boolean, framerate: Int, fullPlayer: Boolean, routing: Boolean, pageUrl: String, baseUrl: String, proxyDomain: String, savedataSession: String, flashvars: String, runtime: FlashRuntime = FlashRuntime.RUFFLE, alignment: String = "center", forceScale: Boolean = false, version: String = "") =
            "$bridgeBaseUrl/assets/${runtime.id}/player.html?swf=${URLEncoder.encode(swfUrl, StandardCharsets.UTF_8.name())}" +
                "&quality=${URLEncoder.encode(quality, StandardCharsets.UTF_8.name())}&renderer=${URLEncoder.encode(renderer, StandardCharsets.UTF_8.name())}" +
                "&resolution=${URLEncoder.encode(resolution, StandardCharsets.UTF_8.name())}&stretch=$stretch" +
                "&alignment=$alignment&framerate=$framerate&proxy=$fullPlayer&routing=$routing" +
                "&baseUrl=${URLEncoder.encode(baseUrl, StandardCharsets.UTF_8.name())}" +
                "&pageUrl=${URLEncoder.encode(pageUrl, StandardCharsets.UTF_8.name())}&proxyDomain=${URLEncoder.encode(proxyDomain, StandardCharsets.UTF_8.name())}" +
                "&bridgeBaseUrl=${URLEncoder.encode(bridgeBaseUrl, StandardCharsets.UTF_8.name())}&savedataSession=${URLEncoder.encode(savedataSession, StandardCharsets.UTF_8.name())}" +
                "&flashvars=${URLEncoder.encode(flashvars, StandardCharsets.UTF_8.name())}&allowRedirects=$forceScale" +
                "&playerVersion=${version.filter(Char::isDigit)}"

        fun shockwavePlayerUrl(bridgeBaseUrl: String, entryPath: String, launchCommand: String, savedataSession: String, stageSize: String, scaleToFit: Boolean, alignment: String = "center", forceScale: Boolean = false) =
            "$bridgeBaseUrl/assets/dirplayer/player.html?movie=${URLEncoder.encode(entryPath, StandardCharsets.UTF_8.name())}" +
                "&launchCommand=${URLEncoder.encode(launchCommand, StandardCharsets.UTF_8.name())}" +
                "&bridgeBaseUrl=${URLEncoder.encode(bridgeBaseUrl, StandardCharsets.UTF_8.name())}" +
                "&savedataSession=${URLEncoder.encode(savedataSession, StandardCharsets.UTF_8.name())}" +
                "&resolution=${URLEncoder.encode(stageSize, StandardCharsets.UTF_8.name())}&stretch=$scaleToFit&alignment=$alignment&allowRedirects=$forceScale"

        /** Returns the page origin under the internal prefix, or null for blank, local
         * or literal IPv4 hosts. */
        fun sameOriginPlayerBase(resolvedUrl: String): String? {
            val uri = runCatching { Uri.parse(resolvedUrl) }.getOrNull() ?: return null
            val host = uri.host.orEmpty()
            if (host.isBlank() || isLocalHost(host) || host.all { it.isDigit() || it == '.' }) return null
            return "${uri.scheme}://${uri.authority}/__swiff__"
        }

        fun html5PlayerUrl(bridgeBaseUrl: String, entryPath: String, savedataSession: String, queryString: String, stageSize: String, scaleToFit: Boolean, flashRuntime: FlashRuntime? = null, flashQuality: String = "high", flashRenderer: String = "auto", contextMenu: Boolean = false, focus: Boolean = contextMenu, alignment: String = "center", forceScale: Boolean = false, shockwave: String = "") =
            "$bridgeBaseUrl/assets/html5/player.html?game=${URLEncoder.encode(entryPath, StandardCharsets.UTF_8.name())}" +
                "&bridgeBaseUrl=${URLEncoder.encode(bridgeBaseUrl, StandardCharsets.UTF_8.name())}" +
                "&savedataSession=${URLEncoder.encode(savedataSession, StandardCharsets.UTF_8.name())}" +
                "&parameters=${URLEncoder.encode(queryString, StandardCharsets.UTF_8.name())}" +
                "&resolution=${URLEncoder.encode(stageSize, StandardCharsets.UTF_8.name())}&stretch=$scaleToFit&alignment=$alignment" +
                "&flashRuntime=${URLEncoder.encode(flashRuntime?.id.orEmpty(), StandardCharsets.UTF_8.name())}" +
                "&quality=${URLEncoder.encode(flashQuality, StandardCharsets.UTF_8.name())}" +
                "&renderer=${URLEncoder.encode(flashRenderer, StandardCharsets.UTF_8.name())}&allowRedirects=$forceScale" +
                "&shockwave=${URLEncoder.encode(shockwave, StandardCharsets.UTF_8.name())}" +
                "&focus=$focus"

        /**
         * The Scratch game page is itself the entry of the HTML5 player, with "auto" resolution
         * and no stretching, and "&ready=deferred" appended.
         */
        fun scratchPlayerUrl(bridgeBaseUrl: String, projectPath: String, savedataSession: String, stageSize: String, scaleToFit: Boolean, framerate: Int, username: String, alignment: String = "center") =
            html5PlayerUrl(bridgeBaseUrl,
                "$bridgeBaseUrl/assets/scratch/game.html?project=${URLEncoder.encode(projectPath, StandardCharsets.UTF_8.name())}" +
                    "&resolution=${URLEncoder.encode(stageSize, StandardCharsets.UTF_8.name())}&stretch=$scaleToFit&alignment=$alignment&framerate=$framerate" +
                    "&username=${URLEncoder.encode(username, StandardCharsets.UTF_8.name())}",
                savedataSession, "", "auto", false, alignment = alignment) + "&ready=deferred"

        /**
         * Parameters are joined with '&' when the page URL already has a query, and with '?'
         * otherwise.
         */
        fun proxyPlayerUrl(pageUrl: String, bridgeBaseUrl: String, swfUrl: String, quality: String, renderer: String, resolution: String, stretch: Boolean, baseUrl: String, proxyDomain: String) =
            "$pageUrl${if (pageUrl.contains('?')) "&" else "?"}__swiff_player=true&swf=${URLEncoder.encode(swfUrl, StandardCharsets.UTF_8.name())}" +
                "&quality=${URLEncoder.encode(quality, StandardCharsets.UTF_8.name())}&renderer=${URLEncoder.encode(renderer, StandardCharsets.UTF_8.name())}" +
                "&resolution=${URLEncoder.encode(resolution, StandardCharsets.UTF_8.name())}&stretch=$stretch&proxy=true" +
                "&baseUrl=${URLEncoder.encode(baseUrl, StandardCharsets.UTF_8.name())}&pageUrl=${URLEncoder.encode(pageUrl, StandardCharsets.UTF_8.name())}" +
                "&proxyDomain=${URLEncoder.encode(proxyDomain, StandardCharsets.UTF_8.name())}&bridgeBaseUrl=${URLEncoder.encode(bridgeBaseUrl, StandardCharsets.UTF_8.name())}"

        fun proxyUrl(baseUrl: String, target: String): String =
            "$baseUrl/proxy?url=${URLEncoder.encode(target, StandardCharsets.UTF_8.name())}"

        /**
         * Blank segments are dropped, each segment is URL-encoded and '+' becomes %20. For
         * example, "My Game\\a b.swf" gives "My%20Game/a%20b.swf".
         */
        private fun encodePath(path: String): String = path.replace('\\', '/').split('/').filter(String::isNotBlank)
            .joinToString("/") { URLEncoder.encode(it, StandardCharsets.UTF_8.name()).replace("+", "%20") }
    }
}
