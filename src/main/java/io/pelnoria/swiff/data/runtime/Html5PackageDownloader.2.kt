package io.pelnoria.swiff.data.runtime

import java.io.File
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

internal const val Html5PackageMarker = ".html5-package-version"
internal const val Html5PackageVersion = "2"

private const val Html5TextChunkSize = 512 * 1024
private const val Html5TextMemoryLimit = 4L * 1024 * 1024
private const val Html5TextOverlap = 8192

internal fun RuntimeContentRoot.hasCurrentHtml5Package(): Boolean =
    resolve(Html5PackageMarker)?.open?.invoke()
        ?.bufferedReader()?.use { it.readText() } == Html5PackageVersion

private val Html5AttributePattern = Regex("""(?:src|href|content)\s*=\s*["']([^"'#]+)""", RegexOption.IGNORE_CASE)
private val Html5SourcePattern = Regex("""\.src\s*=\s*[`"']([^`"']+)""", RegexOption.IGNORE_CASE)
private val Html5UrlPattern = Regex("""url\(\s*["']?([^"')]+)""", RegexOption.IGNORE_CASE)
private val Html5ExecutablePattern = Regex("""["']executable["']\s*:\s*["']([^"']+)["']""", RegexOption.IGNORE_CASE)
private val Html5VariablePattern = Regex("")
private val Html5ConcatenationPattern =
    Regex("")

private val Html5Extensions = setOf(
    "html", "", "", "", "css", "json", "xml", "txt", "", "",
    "frag", "vert", "", "", "atlas", "csv", "wasm", "unityweb", "", "data",
    "bin", "pack", "", "", "zip", "png", "jpg", "jpeg", "", "gif",
    "svg", "ico", "woff", "woff2", "", "", "", "", "ogg", "wav",
    "", "", "flac", "", "", "",
)

private val Html5ManifestRootPattern = Regex("""["']rootPath["']\s*:\s*["']([^"']*)["']""")
private val Html5GameMakerRootPattern =
    Regex("")
private val Html5GameMakerSoundPattern = Regex("")

internal fun decodedHtml5Path(path: String): String {
    return path.split(*charArrayOf()).joinToString("/") { segment ->
        val encoded = buildString(segment.length) {
            var index = 0
            while (index < segment.length) {
                val char = segment[index]
                when {
                    char == '+' -> append("")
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

internal fun File.html5JsonDependencies(): Set<String> {
    val dependencies = mutableSetOf<String>()
    var insideString = false
    var escaped = false
    var stringValue = StringBuilder()
    var stringDependency = true
    var pendingKey: String? = null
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
                    char == '"' -> {
                        stringValue.setLength(0)
                        insideString = true
                        escaped = false
                        stringDependency = true
                        continue
                    }
                    char == ':' -> currentKey = pendingKey?.takeIf { key ->
                        key == "executable" || key == "streamingAssetsUrl" || key == "rootPath"
                    }
                    char.isWhitespace() -> continue
                    else -> {
                        currentKey = null
                        if (char == ',')
                            continue
                    }
                }
                pendingKey = null
                continue
            }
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
                        pendingKey = if (currentKey == null) collected else null
                        currentKey = null
                        val path = collected.substringBefore('?').substringBefore('#')
                        val extension = path.substringAfterLast('.', "").lowercase()
                        if (path.none(Char::isWhitespace) && extension in Html5Extensions) {
                            dependencies += collected
                        }
                    } else {
                        currentKey = null
                        pendingKey = null
                    }
                }
                else -> {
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
    streamingAssetsUrl?.let { assets -> dependencies += "${assets.trimEnd('/')}/aa/settings.json" }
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

internal fun File.html5Dependencies(): Set<String> {
    if (length() <= Html5TextMemoryLimit) {
        return readText().html5Dependencies()
    }
    val dependencies = mutableSetOf<String>()
    val constants = mutableMapOf<String, String>()
    val pendingConcatenations = mutableListOf<Pair<String, String>>()
    var sawDataUrl = false
    var sawFrameworkUrl = false
    var sawStreamingAssetsUrl = false
    var sawGameMakerInit = false
    var sawAudioSampleData = false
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
                dependencies += it.groupValues[1].substringBefore("${'$'}{")
            }
            Html5UrlPattern.findAll(window).forEach { dependencies += it.groupValues[1] }
            Html5ExecutablePattern.findAll(window).forEach {
                dependencies += "${it.groupValues[1]}.audio.worklet.js"
                dependencies += "${it.groupValues[1]}.worker.js"
                dependencies += "${it.groupValues[1]}.side.wasm"
            }
            Html5VariablePattern.findAll(window).forEach {
                constants[it.groupValues[1]] = it.groupValues[2]
            }
            Html5ConcatenationPattern.findAll(window).forEach {
                pendingConcatenations += it.groupValues[1] to it.groupValues[2]
            }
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
            sawGameMakerInit = sawGameMakerInit || "GameMaker_Init" in window
            sawAudioSampleData = sawAudioSampleData || "audio_sampledata" in window
            sawDataUrl = sawDataUrl || "dataUrl:" in window
            sawFrameworkUrl = sawFrameworkUrl || "frameworkUrl:" in window
            sawStreamingAssetsUrl = sawStreamingAssetsUrl || "streamingAssetsUrl:" in window

            var cursor = 0
            while (cursor < window.length) {
                while (cursor < window.length && !window[cursor].isLetterOrDigit() && window[cursor] !in "")
                    cursor += 1
                if (cursor >= window.length)
                    break
                val start = cursor
                cursor += 1
                while (cursor < window.length &&
                    (window[cursor].isLetterOrDigit() || window[cursor] in "")
                ) {
                    cursor += 1
                }
                if (cursor - start > 4096)
                    continue
                val encoded = window.substring(start, cursor)
                if (!encoded.contains("", ignoreCase = true))
                    continue
                val decoded = runCatching {
                    URLDecoder.decode(encoded, StandardCharsets.UTF_8.name())
                }.getOrNull() ?: continue
                val lowercase = decoded.lowercase()
                val end = Html5Extensions.mapNotNull { extension ->
                    val index = lowercase.lastIndexOf(".$extension")
                    if (index >= 0) index + extension.length + 1 else null
                }.maxOrNull()
                end?.let { dependencies += decoded.substring(0, it) }
            }

            var quoteStart = 0
            while (quoteStart < window.length) {
                val found = window.indexOfAny(charArrayOf(), quoteStart)
                if (found < 0)
                    break
                val quote = window[found]
                val quoteEnd = window.indexOf(quote, found + 1)
                if (quoteEnd < 0)
                    break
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
    pendingConcatenations.forEach { (prefix, suffix) ->
        constants[prefix]?.let { dependencies += "${it.trimEnd('/')}/${suffix.trimStart('/')}" }
    }
    if (sawDataUrl && sawFrameworkUrl && sawStreamingAssetsUrl) {
        dependencies += constants["streamingAssetsUrl"]?.let { "${it.trimEnd('/')}/aa/settings.json" }
            ?: "StreamingAssets/aa/settings.json"
    }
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
    val root = if (isGameMakerScript(this)) {
        Html5GameMakerRootPattern.find(this)?.groupValues?.getOrNull(1)
    } else {
        null
    }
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
    val manifestAssets = Regex("""(?:\\"|")assets(?:\\"|")\s*:\s*(?:\\"|")([^"]+)""")
        .findAll(this)
        .map { it.groupValues[1] }
        .toList()
    val netString = Regex("")
    manifestAssets.forEach { asset ->
        // Entries are length-prefixed: the matched number gives the length of the path that follows.
        var cursor = 0
        while (cursor < asset.length) {
            val match = netString.find(asset, cursor) ?: break
            val expectedLength = match.groupValues[1].toIntOrNull() ?: 0
            val start = match.range.last + 1
            val end = start + expectedLength
            cursor = start
            if (expectedLength <= 0 || end > asset.length)
                continue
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
                dependencies += if (manifestRoot.isBlank()) {
                    path
                } else {
                    manifestRoot.trimEnd('/') + "/" + path.trimStart('/')
                }
            }
            cursor = end
        }
    }
    Regex("").findAll(this)
        .filter { "" in it.value.lowercase() }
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
    Regex("").findAll(this).forEach { match ->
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

internal fun isGameMakerScript(script: String): Boolean =
    "GameMaker_Init" in script &&
        "audio_sampledata" in script &&
        Regex("").containsMatchIn(script)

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
            val window = tail + String(buffer, 0, count, Charsets.ISO_8859_1)
            hasCatalog = hasCatalog || "AddressablesMainContentCatalog" in window
            Regex("""[A-Za-z0-9_()\-.]+\.bundle""", RegexOption.IGNORE_CASE)
                .findAll(window)
                .forEach { dependencies += "WebGL/${it.value}" }
            tail = window.takeLast(256)
        }
    }
    return dependencies.takeIf { hasCatalog }.orEmpty()
}

internal fun unityCatalogDependencies(bytes: ByteArray): Set<String> {
    val catalog = bytes.toString(Charsets.ISO_8859_1)
    if ("AddressablesMainContentCatalog" !in catalog)
        return emptySet()
    return Regex("""[A-Za-z0-9_()\-.]+\.bundle""", RegexOption.IGNORE_CASE)
        .findAll(catalog)
        .mapTo(mutableSetOf()) { "WebGL/${it.value}" }
}
