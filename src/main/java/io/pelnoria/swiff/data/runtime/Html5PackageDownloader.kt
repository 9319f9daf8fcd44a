/*
 * Mirrors an HTML5 game from a web server into a local staging directory by crawling outward from
 * the launch URL's folder. download fetches one URL at a time in breadth-first order and stores
 * each response under its path relative to that folder. Stored text files and Unity content
 * catalogs go to the top-level scanners, which return candidate reference strings. Those strings
 * are resolved to URLs, and only ones on the same scheme, host and port under the base folder are
 * queued. A marker file written after a finished crawl lets hasCurrentHtml5Package tell whether a
 * content root holds a package of the current version.
 */
package io.pelnoria.swiff.data.runtime

import android.os.SystemClock
import android.util.Log
import java.io.File
import java.io.IOException
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.ArrayDeque
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Keeps only the HTTP client; all crawl state lives in locals of download, so separate calls share
 * nothing else.
 */
class Html5PackageDownloader(
    private val client: OkHttpClient,
) {
    /**
     * Blocks until the queue is empty and returns the first stored file as the entry document. A
     * failed HTTP status aborts only before that file exists; after that, a failing dependency is
     * just skipped. Network IOExceptions propagate at any point, and a path escaping
     * outputDirectory or reaching MAX_FILES distinct URLs also aborts. onBytes gets the running
     * byte total, throttled to about once per 250 ms, plus a final call when the last report is
     * behind.
     */
    @Throws(IOException::class)
    fun download(
        baseUrl: String,
        outputDirectory: File,
        referer: String,
        onBytes: (Long) -> Unit = {},
    ): File {
        // Query and fragment are dropped and a trailing slash is added so the base is a folder;
        // e.g. .../games/run?x=1#top becomes .../games/run/, which is also the first URL
        // requested.
        val stableBase = baseUrl.substringBefore('#').substringBefore('?')
        val base = (if (stableBase.endsWith('/')) stableBase else "$stableBase/").toHttpUrlOrNull()
            ?: error("The HTML5 launch URL is invalid")

        val downloadStart = SystemClock.elapsedRealtime()
        Log.d("SwiffDownload", "HTML5 package start host=${base.host} path=${base.encodedPath}")
        // Old staging content is deleted so files from an earlier crawl cannot be mixed in; the
        // deletion result is only logged.
        if (outputDirectory.exists()) {
            val resetStart = SystemClock.elapsedRealtime()
            Log.d("SwiffDownload", "HTML5 staging reset start")
            val deleted = outputDirectory.deleteRecursively()
            Log.d("SwiffDownload", "HTML5 staging reset end deleted=$deleted elapsed=${SystemClock.elapsedRealtime() - resetStart}ms")
        }
        outputDirectory.mkdirs()

        // Breadth-first work list; the same URL may be queued many times, and duplicates are
        // dropped when dequeued.
        val queue = ArrayDeque<HttpUrl>().apply { add(base) }
        // Keys omit query and fragment, so a.js?v=1 and a.js?v=2 count as one file, and whichever
        // is dequeued first is fetched. Keys of failed fetches stay in the set.
        val visited = mutableSetOf<String>()
        // Set by the first stored response; while it is null, any failure ends the download.
        var entryDocument: File? = null
        // Sum of body bytes copied across all files, reported through onBytes.
        var downloadedBytes = 0L
        // Total at the last onBytes call, compared at the end to decide whether one more report is
        // needed.
        var lastProgressBytes = 0L
        var lastProgressAt = 0L
        val buffer = ByteArray(64 * 1024)
        var requestCount = 0
        while (queue.isNotEmpty()) {
            // Checked before dequeuing, so once 30,000 distinct keys are in visited the download
            // fails even if everything still queued is a duplicate.
            if (visited.size >= MAX_FILES) error("The HTML5 game contains too many files")
            val url = queue.removeFirst()
            val key = url.newBuilder().query(null).fragment(null).build().toString()
            // Already-seen URLs are skipped without counting as a request.
            if (!visited.add(key)) continue
            // Logs only the first ten requests and every hundredth after that.
            if (requestCount < 10 || requestCount % 100 == 0) {
                Log.d(
                    "SwiffDownload",
                    "HTML5 request index=$requestCount queue=${queue.size} visited=${visited.size} bytes=$downloadedBytes path=${url.encodedPath.takeLast(180)}",
                )
            }
            val requestStart = SystemClock.elapsedRealtime()

            // The same fixed User-Agent and the caller's Referer go with every request; use closes
            // the response even when the block returns early or throws.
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
                    // After the entry document exists, a missing dependency is skipped;
                    // requestCount still advances below.
                    if (entryDocument != null) return@use
                    throw IllegalStateException("HTML5 content returned HTTP ${response.code}")
                }
                // URL after any redirects; it decides the stored path and is the base for
                // resolving this file's references.
                val finalUrl = response.request.url
                // A response whose final URL left the base folder is skipped, except for the very
                // first one. That one is stored as index.html so the launch page is kept even when
                // a request under /games/run/ lands on another host.
                val relativePath = relativePath(base, finalUrl) ?: if (entryDocument != null) return@use else "index.html"
                // Canonicalising collapses '..' and similar segments that decoding may produce;
                // the target must sit strictly inside outputDirectory, otherwise the whole
                // download fails.
                val target = outputDirectory.resolve(relativePath).canonicalFile
                if (!target.path.startsWith(outputDirectory.canonicalPath + File.separator)) {
                    throw IllegalStateException("Blocked unsafe HTML5 path")
                }
                // Nested relative paths such as js/lib/app.js need their folders created first.
                target.parentFile?.mkdirs()

                val contentType = response.header("Content-Type").orEmpty()
                val mimeType = contentType.substringBefore(';').lowercase()
                val textLike = mimeType.startsWith("text/") ||
                    "javascript" in mimeType ||
                    "json" in mimeType || relativePath.substringAfterLast('.', "").lowercase() in
                    setOf("html", "htm", "js", "mjs", "css", "json", "xml", "txt")

                // Streams the body to disk through the shared buffer; progress is emitted only
                // when at least 250,000,000 ns have passed since the last report.
                response.body.byteStream().use { input ->
                    target.outputStream().buffered().use { output ->
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            downloadedBytes += read
                            val now = System.nanoTime()
                            if (now - lastProgressAt >= 250_000_000L) {
                                onBytes(downloadedBytes)
                                lastProgressAt = now
                                lastProgressBytes = downloadedBytes
                            }
                        }
                    }
                }
                // Besides the sampled requests, every file of 4 MiB or more is logged.
                if (requestCount < 10 || requestCount % 100 == 0 || target.length() >= 4 * 1024 * 1024) {
                    Log.d(
                        "SwiffDownload",
                        "HTML5 stored index=$requestCount size=${target.length()} elapsed=${SystemClock.elapsedRealtime() - requestStart}ms path=${relativePath.takeLast(180)}",
                    )
                }
                if (textLike) {
                    val scanStart = SystemClock.elapsedRealtime()
                    Log.d("SwiffDownload", "HTML5 scan start index=$requestCount size=${target.length()} path=${relativePath.takeLast(180)}")
                    // Names ending in .json go to the streaming JSON scanner; every other text
                    // body goes to the pattern and token scanner, which switches to chunked
                    // reading above 4 MiB.
                    val dependencies = if (relativePath.endsWith(".json", ignoreCase = true)) {
                        target.html5JsonDependencies()
                    } else {
                        target.html5Dependencies()
                    }
                    Log.d(
                        "SwiffDownload",
                        "HTML5 scan end index=$requestCount dependencies=${dependencies.size} elapsed=${SystemClock.elapsedRealtime() - scanStart}ms path=${relativePath.takeLast(180)}",
                    )
                    // The Unity Addressables placeholder is removed so the rest resolves as a
                    // relative path. A reference like a.js found in sub/p.html under base /g/
                    // yields /g/sub/a.js and /g/a.js; both are queued when under the base, and
                    // whichever does not exist is later skipped as a failed fetch.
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
                    // Only reached for catalog.bin bodies not classified as text. Bundle names
                    // resolve against the catalog's own URL, e.g. a catalog at
                    // /g/StreamingAssets/aa/catalog.bin turns WebGL/x.bundle into
                    // /g/StreamingAssets/aa/WebGL/x.bundle.
                    target.unityCatalogDependencies().forEach { source ->
                        finalUrl.resolve(source)?.let { dependencyUrl ->
                            if (relativePath(base, dependencyUrl) != null) queue.add(dependencyUrl)
                        }
                    }
                }
                // The base URL is always the first request, so the entry document is the launch
                // folder's own response.
                if (entryDocument == null) entryDocument = target
            }
            // Counts only URLs that were actually requested, including skipped failures.
            requestCount += 1
        }
        // Delivers the final total when the throttle left the last bytes unreported.
        if (lastProgressBytes != downloadedBytes) onBytes(downloadedBytes)
        // Written only after the queue drains without an exception, so an interrupted crawl writes
        // no marker.
        outputDirectory.resolve(HTML5_PACKAGE_MARKER).writeText(HTML5_PACKAGE_VERSION)
        Log.d(
            "SwiffDownload",
            "HTML5 package complete requests=$requestCount files=${visited.size} bytes=$downloadedBytes elapsed=${SystemClock.elapsedRealtime() - downloadStart}ms",
        )
        return entryDocument ?: error("The HTML5 game has no playable document")
    }

    /**
     * Maps a URL to its decoded path under the base folder, or null when scheme, host or port
     * differ or the path lies outside it. For base /g/, /g/img/a%20b.png gives img/a b.png, /g/
     * itself gives index.html, and /gx/a.js gives null.
     */
    private fun relativePath(base: HttpUrl, candidate: HttpUrl): String? {
        if (base.scheme != candidate.scheme || base.host != candidate.host || base.port != candidate.port) {
            return null
        }
        // The trailing slash stops /game from matching /gamer/...
        val prefix = if (base.encodedPath.endsWith('/')) base.encodedPath else "${base.encodedPath}/"
        if (!candidate.encodedPath.startsWith(prefix)) return null
        // Leading slashes from doubled separators are dropped, e.g. /g//a.js gives a.js; an empty
        // remainder means the folder itself.
        return decodedHtml5Path(candidate.encodedPath.removePrefix(prefix).trimStart('/'))
            .ifBlank { "index.html" }
    }

    private companion object {
        /**
         * Upper bound on distinct URLs tried in one download.
         */
        const val MAX_FILES = 30_000
        const val USER_AGENT = "Mozilla/5.0"
        /**
         * Must match Html5PackageMarker and Html5PackageVersion, which hasCurrentHtml5Package
         * reads back.
         */
        const val HTML5_PACKAGE_MARKER = ".html5-package-version"

        const val HTML5_PACKAGE_VERSION = "2"
    }
}

/**
 * Name and content of the marker file read by hasCurrentHtml5Package; changing the version makes
 * every existing package count as outdated.
 */
internal const val Html5PackageMarker = ".html5-package-version"
internal const val Html5PackageVersion = "2"

/**
 * Characters read per chunk when a text file is too large to load whole.
 */
private const val Html5TextChunkSize = 512 * 1024
/**
 * Files of at most 4 MiB by byte length are read into one string; larger ones are scanned in
 * chunks.
 */
private const val Html5TextMemoryLimit = 4L * 1024 * 1024
/**
 * Number of trailing characters of each window prepended to the next chunk.
 */
private const val Html5TextOverlap = 8192

/**
 * True only when the marker exists and its entire text equals Html5PackageVersion; a missing
 * marker or any extra character, such as a trailing newline, yields false.
 */
internal fun RuntimeContentRoot.hasCurrentHtml5Package(): Boolean =
    resolve(Html5PackageMarker)?.open?.invoke()
        ?.bufferedReader()?.use { it.readText() } == Html5PackageVersion

/**
 * Value of a src, href or content attribute up to the closing quote or a '#', e.g.
 * src='js/app.js#v' captures js/app.js.
 */
private val Html5AttributePattern = Regex("""(?:src|href|content)\s*=\s*["']([^"'#]+)""", RegexOption.IGNORE_CASE)
/**
 * Script assignments such as img.src = 'art/a.png', including backtick strings.
 */
private val Html5SourcePattern = Regex("""\.src\s*=\s*[`"']([^`"']+)""", RegexOption.IGNORE_CASE)
/**
 * CSS url(...) targets with or without quotes, captured up to a quote or ')'.
 */
private val Html5UrlPattern = Regex("""url\(\s*["']?([^"')]+)""", RegexOption.IGNORE_CASE)
/**
 * Value of an "executable" key, from which sidecar file names are derived.
 */
private val Html5ExecutablePattern = Regex("""["']executable["']\s*:\s*["']([^"']+)["']""", RegexOption.IGNORE_CASE)
/**
 * Name and one-line string value of an assignment or object property, e.g. base = 'Build/' records
 * base as Build/.
 */
private val Html5VariablePattern = Regex("""\b([A-Za-z_$][\w$]*)\s*[:=]\s*["'`]([^"'`\r\n]*)["'`]""")
/**
 * An identifier followed by + and a string literal; joined later with the recorded value of that
 * identifier.
 */
private val Html5ConcatenationPattern =
    Regex("""\b([A-Za-z_$][\w$]*)\s*\+\s*["'`]([^"'`\r\n]+)["'`]""")

/**
 * Extensions, compared lowercase, that make a quoted, decoded or manifest string count as a file
 * reference.
 */
private val Html5Extensions = setOf(
    "html", "htm", "js", "mjs", "css", "json", "xml", "txt", "", "",
    "frag", "vert", "", "", "atlas", "csv", "wasm", "unityweb", "", "data",
    "bin", "pack", "", "", "zip", "png", "jpg", "jpeg", "", "gif",
    "svg", "ico", "woff", "woff2", "", "", "", "", "ogg", "wav",
    "", "", "flac", "", "", "",
)

/**
 * rootPath value of a JSON manifest, used to prefix entries that start with assets/.
 */
private val Html5ManifestRootPattern = Regex("""["']rootPath["']\s*:\s*["']([^"']*)["']""")
private val Html5GameMakerRootPattern =
    Regex("")
private val Html5GameMakerSoundPattern = Regex("")

/**
 * Percent-decodes a path one '/' segment at a time while keeping '+' literal and tolerating stray
 * '%'; e.g. a+b%20c/50% becomes a+b c/50%. An encoded %2F inside a segment still decodes to '/'.
 */
internal fun decodedHtml5Path(path: String): String {
    return path.split(*charArrayOf('/')).joinToString("/") { segment ->
        val encoded = buildString(segment.length) {
            var index = 0
            while (index < segment.length) {
                val char = segment[index]
                when {
                    // URLDecoder would turn '+' into a space, so it is re-encoded first.
                    char == '+' -> append("%2B")
                    // A '%' not followed by two hex digits would make URLDecoder throw, so it is
                    // escaped to %25 and survives as a literal '%'.
                    char == '%' &&
                        (index + 2 >= segment.length ||
                            segment[index + 1].digitToIntOrNull(16) == null ||
                            segment[index + 2].digitToIntOrNull(16) == null) -> append("%25")

                    else -> append(char)
                }
                index += 1
            }
        }
        URLDecoder.decode(
            encoded,
            StandardCharsets.UTF_8.name(),
        )
    }
}

/**
 * Scans JSON character by character without building a tree, treating keys and values alike. Any
 * string whose path part has no whitespace and a known extension is kept, and the executable,
 * streamingAssetsUrl and rootPath values add derived names. Blank, data:, blob: and javascript:
 * entries are dropped from the result.
 */
internal fun File.html5JsonDependencies(): Set<String> {
    val dependencies = mutableSetOf<String>()
    var insideString = false
    var escaped = false
    var stringValue = StringBuilder()
    // Turns false once a string grows past 4096 characters; such a string is neither kept nor used
    // as a key.
    var stringDependency = true
    // Last completed string, which becomes a key if ':' follows.
    var pendingKey: String? = null
    // Set only for the three watched keys and cleared after the following string value.
    var currentKey: String? = null
    var executableName: String? = null
    var streamingAssetsUrl: String? = null
    var manifestRoot = ""
    inputStream().bufferedReader().use { reader ->
        // Streams the JSON one character at a time; the string read before a ':' selects which manifest field the next value fills.
        while (true) {
            val value = reader.read()
            if (value < 0)
                break
            val char = value.toChar()
            if (!insideString) {
                when {
                    // An opening quote starts collecting a fresh string.
                    char == '"' -> {
                        stringValue.setLength(0)
                        insideString = true
                        escaped = false
                        stringDependency = true
                        continue
                    }
                    // A ':' after a watched key string arms its value; e.g. "executable":
                    // "Build/game" sets executableName to Build/game. Unwatched keys leave
                    // currentKey null.
                    char == ':' -> currentKey = pendingKey?.takeIf { key ->
                        key == "executable" || key == "streamingAssetsUrl" || key == "rootPath"
                    }
                    // Whitespace between key, ':' and value keeps the pairing intact.
                    char.isWhitespace() -> continue
                    else -> {
                        // Any other character outside a string, such as a digit or bracket,
                        // cancels an armed key so its value is not captured.
                        currentKey = null
                        if (char == ',')
                            continue
                    }
                }
                pendingKey = null
                continue
            }
            // For the character after a backslash, the common escapes map to their control
            // characters, and others such as a quote or '/' stand for themselves.
            if (escaped) {
                if (stringDependency) {
                    stringValue.append(
                        when (char) {
                            'b' -> '\b'
                            'f' -> '\u000c'
                            'n' -> '\n'
                            'r' -> '\r'
                            't' -> '\t'
                            else -> char
                        },
                    )
                }
                escaped = false
                continue
            }
            when (char) {
                '\\' -> escaped = true
                '"' -> {
                    insideString = false
                    if (stringDependency) {
                        val collected = stringValue.toString()
                        when (currentKey) {
                            "rootPath" -> manifestRoot = collected
                            "executable" -> executableName = collected
                            "streamingAssetsUrl" -> streamingAssetsUrl = collected
                        }
                        // Strings read while no key is armed may be keys; a watched key's value
                        // cannot.
                        pendingKey = if (currentKey == null) collected else null
                        currentKey = null
                        val path = collected.substringBefore('?').substringBefore('#')
                        val extension = path.substringAfterLast('.', "").lowercase()
                        // The path before ? or # is tested but the full string is kept; e.g.
                        // Build/g.data.unityweb?v=1 is kept as is.
                        if (path.none(Char::isWhitespace) && extension in Html5Extensions) {
                            dependencies += collected
                        }
                    } else {
                        currentKey = null
                        pendingKey = null
                    }
                }
                else -> {
                    // Past 4096 characters the string is abandoned.
                    if (stringDependency && stringValue.length < 4096)
                        stringValue.append(char) else stringDependency = false
                }
            }
        }
    }
    executableName?.let { executable ->
        dependencies += "$executable.audio.worklet.js"
        dependencies += "$executable.worker.js"
        dependencies += "$executable.side.wasm"
    }
    // A streamingAssetsUrl of StreamingAssets/ adds StreamingAssets/aa/settings.json.
    streamingAssetsUrl?.let { assets -> dependencies += "${assets.trimEnd('/')}/aa/settings.json" }
    // With rootPath game, an entry assets/a.png also adds game/assets/a.png; the loop runs over a
    // filtered list, so the set can grow inside forEach.
    if (manifestRoot.isNotBlank()) {
        dependencies.filter { it.substringBefore('/').equals("assets", true) }
            .toList()
            .forEach { dependencies += manifestRoot.trimEnd('/') + "/" + it.trimStart('/') }
    }
    // Blank strings and data:, blob: and javascript: URIs are not files to fetch.
    return dependencies.filterTo(mutableSetOf()) { dependency ->
        dependency.isNotBlank() &&
            !dependency.startsWith("data:", ignoreCase = true) &&
            !dependency.startsWith("blob:", ignoreCase = true) &&
            !dependency.startsWith("javascript:", ignoreCase = true)
    }
}

/**
 * Files up to 4 MiB are read whole and passed to String.html5Dependencies. Larger ones are read in
 * 512K-character chunks, each prefixed with the last 8192 characters of the previous window, and
 * run through the same patterns, encoded-token scan and quoted-string scan. Length-prefixed
 * manifest asset lists are not parsed here, and GameMaker sound ids come from every chunk rather
 * than a delimited section. State that can span chunks is kept across them and applied after the
 * last one.
 */
internal fun File.html5Dependencies(): Set<String> {
    if (length() <= Html5TextMemoryLimit) {
        return readText().html5Dependencies()
    }
    val dependencies = mutableSetOf<String>()
    val constants = mutableMapOf<String, String>()
    // Concatenations wait until the end because the identifier's value may be defined in a later
    // chunk.
    val pendingConcatenations = mutableListOf<Pair<String, String>>()
    var sawDataUrl = false
    var sawFrameworkUrl = false
    var sawStreamingAssetsUrl = false
    var sawGameMakerInit = false
    var sawAudioSampleData = false
    // The first root found in any chunk is kept.
    var gameMakerRoot: String? = null
    val gameMakerSoundIds = mutableSetOf<String>()
    var manifestRoot = ""
    var tail = ""
    inputStream().bufferedReader().use { reader ->
        val buffer = CharArray(Html5TextChunkSize)
        while (true) {
            val count = reader.read(buffer)
            if (count < 0)
                break
            // The tail of the previous chunk is kept so matches spanning chunk borders are still found.
            val window = tail + String(buffer, 0, count)
            Html5AttributePattern.findAll(window).forEach { dependencies += it.groupValues[1] }
            Html5SourcePattern.findAll(window).forEach {
                // A template string is cut at its first ${, so `img/${n}.png` yields img/ only.
                dependencies += it.groupValues[1].substringBefore("${'$'}{")
            }
            Html5UrlPattern.findAll(window).forEach { dependencies += it.groupValues[1] }
            Html5ExecutablePattern.findAll(window).forEach {
                dependencies += "${it.groupValues[1]}.audio.worklet.js"
                dependencies += "${it.groupValues[1]}.worker.js"
                dependencies += "${it.groupValues[1]}.side.wasm"
            }
            // Later assignments to the same name overwrite earlier ones.
            Html5VariablePattern.findAll(window).forEach {
                constants[it.groupValues[1]] = it.groupValues[2]
            }
            Html5ConcatenationPattern.findAll(window).forEach {
                pendingConcatenations += it.groupValues[1] to it.groupValues[2]
            }
            // The first non-blank rootPath found is kept.
            if (manifestRoot.isBlank()) {
                manifestRoot = Html5ManifestRootPattern
                    .find(window)
                    ?.groupValues
                    ?.getOrNull(1)
                    .orEmpty()
            }
            if (gameMakerRoot == null) {
                gameMakerRoot = Html5GameMakerRootPattern.find(window)?.groupValues?.getOrNull(1)
            }
            Html5GameMakerSoundPattern.findAll(window)
                .forEach { gameMakerSoundIds += it.groupValues[1] }
            // Markers may appear in different chunks, so each flag stays set once set.
            sawGameMakerInit = sawGameMakerInit || "GameMaker_Init" in window
            sawAudioSampleData = sawAudioSampleData || "audio_sampledata" in window
            sawDataUrl = sawDataUrl || "dataUrl:" in window
            sawFrameworkUrl = sawFrameworkUrl || "frameworkUrl:" in window
            sawStreamingAssetsUrl = sawStreamingAssetsUrl || "streamingAssetsUrl:" in window

            // Finds runs of letters, digits and % . _ - that contain an encoded slash, decodes
            // them, and keeps the part up to the end of the last known extension; e.g.
            // assets%2Fimg%2Fhero.png gives assets/img/hero.png.
            var cursor = 0
            while (cursor < window.length) {
                while (cursor < window.length && !window[cursor].isLetterOrDigit() && window[cursor] !in "%._-")
                    cursor += 1
                if (cursor >= window.length)
                    break
                val start = cursor
                cursor += 1
                while (cursor < window.length &&
                    (window[cursor].isLetterOrDigit() || window[cursor] in "%._-")
                ) {
                    cursor += 1
                }
                // Runs longer than 4096 characters are skipped; cursor already points past them.
                if (cursor - start > 4096)
                    continue
                val encoded = window.substring(start, cursor)
                if (!encoded.contains("%2F", ignoreCase = true))
                    continue
                // Malformed escapes make URLDecoder throw; such runs are ignored.
                val decoded = runCatching {
                    URLDecoder.decode(encoded, StandardCharsets.UTF_8.name())
                }.getOrNull() ?: continue
                val lowercase = decoded.lowercase()
                // Each extension is looked up as a substring and the furthest end wins, so in
                // data/level.json both .js and .json match but the cut falls after .json, at index
                // 15.
                val end = Html5Extensions.mapNotNull { extension ->
                    val index = lowercase.lastIndexOf(".$extension")
                    if (index >= 0) index + extension.length + 1 else null
                }.maxOrNull()
                end?.let { dependencies += decoded.substring(0, it) }
            }

            // Pairs each quote character with the next occurrence of the same character and keeps
            // the enclosed value when its path part has no whitespace and a known extension; an
            // unclosed quote ends the scan of this window.
            var quoteStart = 0
            while (quoteStart < window.length) {
                val found = window.indexOfAny(charArrayOf('"', '\'', '`'), quoteStart)
                if (found < 0)
                    break
                val quote = window[found]
                val quoteEnd = window.indexOf(quote, found + 1)
                if (quoteEnd < 0)
                    break
                // Limits values to 4096 characters, matching the JSON scanner.
                if (quoteEnd - found <= 4097) {
                    val value = window.substring(found + 1, quoteEnd)
                    val path = value.substringBefore('?').substringBefore('#')
                    val extension = path.substringAfterLast('.', "").lowercase()
                    if (path.none(Char::isWhitespace) && extension in Html5Extensions)
                        dependencies += value
                }
                quoteStart = quoteEnd + 1
            }
            tail = window.takeLast(Html5TextOverlap)
        }
    }
    // e.g. base = 'Build/' and base + 'game.data' give Build/game.data, with exactly one slash at
    // the join.
    pendingConcatenations.forEach { (prefix, suffix) ->
        constants[prefix]?.let { dependencies += "${it.trimEnd('/')}/${suffix.trimStart('/')}" }
    }
    // All three Unity loader keys must appear somewhere in the file; the settings path uses the
    // recorded streamingAssetsUrl value or the default StreamingAssets folder.
    if (sawDataUrl && sawFrameworkUrl && sawStreamingAssetsUrl) {
        dependencies += constants["streamingAssetsUrl"]?.let { "${it.trimEnd('/')}/aa/settings.json" }
            ?: "StreamingAssets/aa/settings.json"
    }
    // Each sound id adds two guesses, root+id.ogg and root+id, and the crawler skips whichever
    // does not exist.
    if (sawGameMakerInit && sawAudioSampleData && gameMakerRoot != null) {
        gameMakerSoundIds.forEach { id ->
            dependencies += "$gameMakerRoot$id.ogg"
            dependencies += "$gameMakerRoot$id"
        }
    }
    if (manifestRoot.isNotBlank()) {
        dependencies.filter { it.substringBefore('/').equals("assets", true) }
            .toList()
            .forEach { dependencies += manifestRoot.trimEnd('/') + "/" + it.trimStart('/') }
    }
    return dependencies.filterTo(mutableSetOf()) { dependency ->
        dependency.isNotBlank() &&
            !dependency.startsWith("data:", ignoreCase = true) &&
            !dependency.startsWith("blob:", ignoreCase = true) &&
            !dependency.startsWith("javascript:", ignoreCase = true)
    }
}

/**
 * Scans a whole text with the attribute, src, url() and executable patterns and resolves
 * identifier + literal concatenations. It also guesses Unity and GameMaker side files, parses
 * length-prefixed manifest asset lists, decodes encoded-slash tokens and keeps quoted strings with
 * known extensions. Every match sees the entire text, so constants defined after their use still
 * resolve.
 */
internal fun String.html5Dependencies(): Set<String> {
    val dependencies = mutableSetOf<String>()
    Html5AttributePattern.findAll(this).forEach { dependencies += it.groupValues[1] }
    Html5SourcePattern.findAll(this).forEach { dependencies += it.groupValues[1].substringBefore("${'$'}{") }
    Html5UrlPattern.findAll(this).forEach { dependencies += it.groupValues[1] }
    Html5ExecutablePattern.findAll(this).forEach {
        dependencies += "${it.groupValues[1]}.audio.worklet.js"
        dependencies += "${it.groupValues[1]}.worker.js"
        dependencies += "${it.groupValues[1]}.side.wasm"
    }

    // When a name is assigned more than once, the last match wins.
    val constants = Html5VariablePattern.findAll(this).associate { it.groupValues[1] to it.groupValues[2] }
    Html5ConcatenationPattern.findAll(this).forEach { match ->
        constants[match.groupValues[1]]?.let { prefix ->
            dependencies += prefix.trimEnd('/') + "/" + match.groupValues[2].trimStart('/')
        }
    }
    if ("dataUrl:" in this && "frameworkUrl:" in this && "streamingAssetsUrl:" in this) {
        dependencies += constants["streamingAssetsUrl"]
            ?.let { it.trimEnd('/') + "/aa/settings.json" } ?: "StreamingAssets/aa/settings.json"
    }
    // A GameMaker root is looked up only when isGameMakerScript accepts the text.
    val root = if (isGameMakerScript(this)) {
        Html5GameMakerRootPattern.find(this)?.groupValues?.getOrNull(1)
    } else {
        null
    }
    // Sound ids are read only from the slice that starts right after the first match of the
    // opening pattern and ends at the next match of the closing pattern; if either is absent, no
    // sound files are added.
    val idSection = root?.let { prefix ->
        val start = Regex("").find(this)?.range?.last?.plus(1)
        val end = start?.let {
            Regex("").find(this, it)?.range?.first
        }
        if (start != null && end != null) substring(start, end) else null
    }
    if (root != null && idSection != null) {
        Html5GameMakerSoundPattern.findAll(idSection).forEach { match ->
            val id = match.groupValues[1]
            dependencies += "$root$id.ogg"
            dependencies += "$root$id"
        }
    }
    val manifestRoot = Html5ManifestRootPattern.find(this)?.groupValues?.getOrNull(1).orEmpty()
    // Matches an assets key written with plain or backslash-escaped quotes, as in JSON embedded
    // inside a script string, and captures its value up to the next double quote.
    val manifestAssets = Regex("""(?:\\"|")assets(?:\\"|")\s*:\s*(?:\\"|")([^"]+)""")
        .findAll(this)
        .map { it.groupValues[1] }
        .toList()
    val netString = Regex("""(\d+):""")
    // e.g. 9:img/a.png5:x.ogg yields img/a.png (characters 2 to 11) and then x.ogg (13 to 18).
    manifestAssets.forEach { asset ->
        // Entries are length-prefixed: the matched number gives the length of the path that follows.
        var cursor = 0
        while (cursor < asset.length) {
            val match = netString.find(asset, cursor) ?: break
            val expectedLength = match.groupValues[1].toIntOrNull() ?: 0
            val start = match.range.last + 1
            val end = start + expectedLength
            // The cursor moves past the number before validation, so a zero, oversized or non-Int
            // length skips only that number and scanning continues right after it.
            cursor = start
            if (expectedLength <= 0 || end > asset.length)
                continue
            // A malformed escape yields an empty path instead of throwing.
            val path = runCatching {
                URLDecoder.decode(
                    asset.substring(
                        start,
                        end,
                    ),
                    StandardCharsets.UTF_8.name(),
                )
            }.getOrDefault("")
            val extension = path.substringBefore('?').substringAfterLast('.', "").lowercase()
            if (extension in Html5Extensions) {
                // Paths are prefixed with rootPath when one exists, e.g. game and img/a.png give
                // game/img/a.png; unlike the JSON scanner, the unprefixed path is not kept.
                dependencies += if (manifestRoot.isBlank()) {
                    path
                } else {
                    manifestRoot.trimEnd('/') + "/" + path.trimStart('/')
                }
            }
            cursor = end
        }
    }
    // Same encoded-slash decoding as the chunked scan, applied to the whole text without a length
    // cap on the run.
    Regex("""[A-Za-z0-9%._-]+""").findAll(this)
        .filter { "%2f" in it.value.lowercase() }
        .forEach { plusMatch ->
            val decoded = runCatching {
                URLDecoder.decode(
                    plusMatch.value,
                    StandardCharsets.UTF_8.name(),
                )
            }.getOrNull()
                ?: return@forEach
            val lowercase = decoded.lowercase()
            decoded.substring(
                0,
                Html5Extensions.mapNotNull { extension ->
                    val index = lowercase.lastIndexOf(".$extension")
                    if (index >= 0) index + extension.length + 1 else null
                }.maxOrNull()
                    ?: return@forEach,
            )
                .let(dependencies::add)
        }
    // Keeps quoted values of 1 to 4096 characters whose part before ? or # ends in a known
    // extension.
    Regex("""["'`]([^"'`]{1,4096})["'`]""").findAll(this).forEach { match ->
        val value = match.groupValues[1]
        val extension = value.substringBefore('?').substringBefore('#').substringAfterLast('.', "").lowercase()
        if (extension in Html5Extensions)
            dependencies += value
    }
    return dependencies.filterTo(mutableSetOf()) { dependency ->
        dependency.isNotBlank() &&
            !dependency.startsWith("data:", ignoreCase = true) &&
            !dependency.startsWith("blob:", ignoreCase = true) &&
            !dependency.startsWith("javascript:", ignoreCase = true)
    }
}

/**
 * Requires both GameMaker marker strings plus a match of a further pattern.
 */
internal fun isGameMakerScript(script: String): Boolean =
    "GameMaker_Init" in script &&
        "audio_sampledata" in script &&
        Regex("").containsMatchIn(script)

/**
 * Returns WebGL/-prefixed names of every .bundle string in a Unity Addressables catalog, or
 * nothing when the file lacks AddressablesMainContentCatalog. Files over 4 MiB are scanned in
 * 512K-byte chunks, each prefixed with the last 256 characters of the previous window.
 */
internal fun File.unityCatalogDependencies(): Set<String> {
    if (length() <= Html5TextMemoryLimit) {
        return unityCatalogDependencies(readBytes())
    }
    val dependencies = mutableSetOf<String>()
    var hasCatalog = false
    inputStream().buffered().use { input ->
        val buffer = ByteArray(Html5TextChunkSize)
        var tail = ""
        while (true) {
            val count = input.read(buffer)
            if (count < 0)
                break
            // ISO-8859-1 maps each byte to one character, so binary data can be searched without
            // decode errors.
            val window = tail + String(buffer, 0, count, Charsets.ISO_8859_1)
            // The catalog name may sit in any chunk, so the check is accumulated and the bundle
            // list is discarded at the end if it never appeared.
            hasCatalog = hasCatalog || "AddressablesMainContentCatalog" in window
            Regex("""[A-Za-z0-9_()\-.]+\.bundle""", RegexOption.IGNORE_CASE)
                .findAll(window)
                .forEach { dependencies += "WebGL/${it.value}" }
            tail = window.takeLast(256)
        }
    }
    return dependencies.takeIf { hasCatalog }.orEmpty()
}

/**
 * Whole-file version for catalogs of at most 4 MiB, with the same rules.
 */
internal fun unityCatalogDependencies(bytes: ByteArray): Set<String> {
    val catalog = bytes.toString(Charsets.ISO_8859_1)
    if ("AddressablesMainContentCatalog" !in catalog)
        return emptySet()
    return Regex("""[A-Za-z0-9_()\-.]+\.bundle""", RegexOption.IGNORE_CASE)
        .findAll(catalog)
        .mapTo(mutableSetOf()) { "WebGL/${it.value}" }
}
