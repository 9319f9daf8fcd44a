/*
 * Picks the file to launch for a game record within its content root: a Flash movie, a Director
 * movie, an HTML document or a named application file. Each resolver first tries paths derived
 * from the launch command and application path, then matching basenames anywhere in the root.
 * Optionally it then takes the best file of the right kind, preferring ones under a folder named
 * after the launch URL's host. Movie files are accepted only when their first bytes carry the
 * format's signature. File-based overloads wrap the directory in LocalContentRoot and turn the
 * chosen entry back into a File.
 */
package io.pelnoria.swiff.data.runtime

import android.util.Log
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.domain.launchCommandTarget
import java.io.File
import java.io.FileNotFoundException

/**
 * Extension accepted for Flash candidates.
 */
private val swfExtensions = setOf("swf")

/**
 * Extensions searched by resolveShockwave.
 */
private val directorExtensions = setOf("dcr", "dir", "dxr", "cct", "cxt", "cst")

/**
 * Four-character headers that isValidDirectorMovie accepts at the start of a file.
 */
private val directorSignatures = setOf("RIFX", "XFIR", "RIFF")

private val documentExtensions = setOf("html", "htm")

/**
 * Hosts that launchHost turns into an empty hint, so no host folder is preferred for them.
 */
private val localContentHosts = setOf("localflash", "localhost", "127.0.0.1", "0.0.0.0")

class LaunchCommandResolver {

    // Tries, in order: the first launch candidate that exists as a valid .swf; then any root file
    // whose lowercase name equals a candidate .swf basename not listed in alternateHtmlNames;
    // then, if allowed, the largest valid .swf outside overrides/ and .data-packs/, preferring one
    // under a folder named after the launch host. Logs and returns null when all fail.
    fun resolve(
        entity: GameEntity,
        root: RuntimeContentRoot,
        useHostFallback: Boolean = true,
        alternateHtmlNames: Set<String> = emptySet(),
    ): RuntimeContentEntry? {
        // Candidates come from the launch command and application path, each cut after its first
        // .swf.
        val candidates = launchCandidates(entity, swfExtensions)
        candidates
            .asSequence()
            .mapNotNull(root::resolve)
            .firstNotNullOfOrNull { entry ->
                entry.takeIf { it.extension == "swf" && isValidSwf(it) }
            }
            ?.let { return it }

        val launchBasenames = candidates
            .map { candidate ->
                candidate.substringAfterLast('/')
            }
            .filter { name ->
                name.endsWith(".swf", ignoreCase = true)
            }
            .map { name ->
                name.lowercase()
            }
        // Basenames are lowercase, so alternateHtmlNames must hold lowercase names to exclude
        // anything.
        val desiredBasenames = launchBasenames.toSet() - alternateHtmlNames
        if (desiredBasenames.isNotEmpty()) {
            root.files()
                .firstOrNull { entry ->
                    entry.name.lowercase() in desiredBasenames && isValidSwf(entry)
                }
                ?.let { return it }
        }

        if (useHostFallback) {
            // Blank for non-http commands and local hosts, in which case only size and path
            // decide.
            val hostHint = launchHost(entity.launchCommand)
            root.files()
                .filter { entry ->
                    val p = entry.relativePath
                    entry.extension == "swf" && !isForeignApplication(
                        p,
                        alternateHtmlNames,
                    ) && isValidSwf(entry)
                }
                .largestPreferringHost(hostHint)
                ?.let { return it }
        }

        Log.w(
            "LaunchCommandResolver",
            "Could not find a SWF for ${entity.title}. " +
                "Tried: ${candidates.joinToString(", ")}",
        )
        return null
    }

    fun resolveShockwave(
        entity: GameEntity,
        root: RuntimeContentRoot,
        useHostFallback: Boolean = true,
        alternateHtmlNames: Set<String> = emptySet(),
    ): RuntimeContentEntry? {
        // Same three stages as resolve, using Director extensions and a four-byte header check in
        // place of the SWF one.
        val candidates = launchCandidates(entity, directorExtensions)

        candidates
            .asSequence()
            .mapNotNull(root::resolve)
            .firstOrNull { entry ->
                entry.extension in directorExtensions &&
                    isValidDirectorMovie(entry)
            }
            ?.let { return it }

        // Only names whose final extension is a Director one are kept.
        val movieNames = candidates
            .map { candidate ->
                candidate.substringAfterLast('/').lowercase()
            }
            .filter { name ->
                name.substringAfterLast('.', "") in directorExtensions
            }
            .toSet() - alternateHtmlNames

        if (movieNames.isNotEmpty()) {
            root.files()
                .firstOrNull { entry ->
                    entry.name.lowercase() in movieNames &&
                        isValidDirectorMovie(entry)
                }
                ?.let { return it }
        }

        if (useHostFallback) {
            val hostHint = launchHost(entity.launchCommand)
            root.files()
                .filter { entry ->
                    entry.extension in directorExtensions &&
                        !isForeignApplication(
                            entry.relativePath,
                            alternateHtmlNames,
                        ) &&
                        isValidDirectorMovie(entry)
                }
                .largestPreferringHost(hostHint)
                ?.let { return it }
        }

        Log.w(
            "LaunchCommandResolver",
            "Could not find a Director movie for ${entity.title}. " +
                "Tried: ${candidates.joinToString(", ")}",
        )
        return null
    }

    // Tries each document candidate as a file and then as a folder holding index.html or
    // index.htm, e.g. games/t, games/t/index.html, games/t/index.htm; no content check is made.
    // The fallback picks any .html or .htm file, index files first.
    fun resolveHtml(
        entity: GameEntity,
        root: RuntimeContentRoot,
        useHostFallback: Boolean = true,
    ): RuntimeContentEntry? {
        val candidates = documentCandidates(entity.launchCommand)
        for (candidate in candidates) {
            root.resolve(candidate)?.let { return it }
            root.resolve("$candidate/index.html")?.let { return it }
            root.resolve("$candidate/index.htm")?.let { return it }
        }

        if (useHostFallback) {
            resolveHtml(root, launchHost(entity.launchCommand))?.let { return it }
        }

        Log.w(
            "LaunchCommandResolver",
            "Could not find an HTML entry point for ${entity.title}. " +
                "Tried: ${candidates.joinToString(", ")}",
        )
        return null
    }

    // Runs only the fallback search, without a host hint.
    fun resolveHtml(root: RuntimeContentRoot): RuntimeContentEntry? {
        resolveHtml(root, hostHint = "")?.let { return it }
        Log.w("LaunchCommandResolver", "Could not find an HTML entry point")
        return null
    }

    // Finds an explicitly named application file by trying the cleaned path, the same under
    // content/, the bare filename and content/filename, then any root file with that name in any
    // case. e.g. "\games\a.swf" tries games/a.swf, content/games/a.swf, a.swf and content/a.swf.
    // No header check is made.
    fun resolveApplicationFile(
        path: String,
        root: RuntimeContentRoot,
    ): RuntimeContentEntry? {
        // Quotes are stripped before leading slashes, so a quoted absolute path still becomes
        // relative.
        val normalized = path
            .replace('\\', '/')
            .trim()
            .trim('"', '\'')
            .trimStart('/')

        if (normalized.isBlank()) {
            return null
        }

        val filename = normalized.substringAfterLast('/')
        val candidates = listOf(
            normalized,
            "content/$normalized",
            filename,
            "content/$filename",
        ).distinct()

        for (candidate in candidates) {
            root.resolve(candidate)?.let { return it }
        }

        return root.files().firstOrNull { entry ->
            entry.name.equals(filename, ignoreCase = true)
        }
    }

    // An applicationFile that exists, ends in .swf in any case and has a SWF header wins outright;
    // otherwise the directory is searched through LocalContentRoot, and a FileNotFoundException is
    // thrown when nothing matches.
    fun resolve(
        entity: GameEntity,
        contentRoot: File,
        applicationFile: File?,
        useHostFallback: Boolean = true,
        alternateHtmlNames: Set<String> = emptySet(),
    ): File {
        if (
            applicationFile?.isFile == true &&
            applicationFile.extension.equals("swf", ignoreCase = true) &&
            isValidSwf(applicationFile)
        ) {
            return applicationFile
        }

        val entry = resolve(
            entity,
            LocalContentRoot(contentRoot),
            useHostFallback,
            alternateHtmlNames,
        ) ?: throw FileNotFoundException("No SWF for ${entity.title}")
        // The chosen entry's relative path is re-joined onto contentRoot.
        return File(contentRoot, entry.relativePath)
    }

    fun resolveHtml(
        entity: GameEntity,
        contentRoot: File,
        useHostFallback: Boolean = true,
    ): File {
        val entry = resolveHtml(entity, LocalContentRoot(contentRoot), useHostFallback)
            ?: throw FileNotFoundException("No HTML entry point for ${entity.title}")
        return File(contentRoot, entry.relativePath)
    }

    // Returns null instead of throwing when no document is found.
    fun resolveHtml(contentRoot: File): File? =
        resolveHtml(LocalContentRoot(contentRoot), hostHint = "")?.let { entry ->
            File(contentRoot, entry.relativePath)
        }

    // Collects every .html and .htm entry. Among index files first, then among all files, the
    // first under the host folder wins, else the first in root.files() order.
    private fun resolveHtml(
        root: RuntimeContentRoot,
        hostHint: String,
    ): RuntimeContentEntry? {
        val htmlEntries = root.files()
            .filter { entry ->
                entry.extension in documentExtensions
            }
            .toList()

        // Prefer explicit file named index.<doc-ext> when available
        val indexCandidates = htmlEntries.filter { entry ->
            entry.name.substringBeforeLast('.').equals("index", ignoreCase = true)
        }
        return indexCandidates.preferringHost(hostHint)
            ?: htmlEntries.preferringHost(hostHint)
    }

    // Gathers candidates from the launch target and the application path, then adds the launch
    // candidates again under the application path's folder. e.g. with application path
    // Games\Pack\player.exe and launch target movie.swf, Games/Pack/movie.swf and
    // Games/Pack/content/movie.swf are added. The set keeps insertion order, which decides which
    // valid file wins.
    private fun launchCandidates(
        entity: GameEntity,
        extensions: Set<String>,
    ): Set<String> = buildSet {
        addAll(extractCandidates(launchCommandTarget(entity.launchCommand), extensions))
        addAll(extractCandidates(entity.applicationPath, extensions))

        if (entity.applicationPath.isNotBlank() && entity.launchCommand.isNotBlank()) {
            val appDir = normalize(entity.applicationPath)
                .substringBeforeLast('/', missingDelimiterValue = "")
            if (appDir.isNotBlank()) {
                extractCandidates(launchCommandTarget(entity.launchCommand), extensions)
                    .forEach { candidate ->
                        add("$appDir/$candidate")
                    }
            }
        }
    }

    // Files under overrides/ or .data-packs/, or whose lowercase name is in alternateHtmlNames,
    // are excluded from the size-based fallback.
    private fun isForeignApplication(
        relativePath: String,
        alternateHtmlNames: Set<String>,
    ): Boolean {
        val normalized = relativePath
            .replace('\\', '/')
            .trimStart('/')
        return normalized.startsWith("overrides/", ignoreCase = true) ||
            normalized.startsWith(".data-packs/", ignoreCase = true) ||
            normalized.substringAfterLast('/').lowercase() in alternateHtmlNames
    }

    private fun extractCandidates(
        value: String,
        extensions: Set<String>,
    ): List<String> {
        if (value.isBlank()) {
            return emptyList()
        }

        val normalized = normalize(value)
        // The unsplit value is tried first, so a quoted path with spaces survives as one
        // candidate.
        val wholeValue = normalized.trim().trim('"', '\'')
        val split = Regex("""\s+""")
            .split(normalized)
            .map { it.trim().trim('"', '\'') }
            .filter { it.isNotBlank() }
        val values = buildList {
            add(wholeValue)
            addAll(split)
        }

        return values
            .flatMap { candidate ->
                expandPaths(candidate)
                    .mapNotNull { expanded ->
                        // Cut the path right after the earliest known extension
                        val lower = expanded.lowercase()
                        val cutIndices = extensions.mapNotNull { extension ->
                            val needle = ".$extension"
                            val idx = lower.indexOf(needle)
                            if (idx >= 0) {
                                val startAfter = idx + needle.length
                                startAfter
                            } else null
                        }
                        // e.g. with Director extensions, a.cst.dcr gives a.cst; a variant with no
                        // extension match is dropped.
                        val minCut = cutIndices.minOrNull()
                        if (minCut != null) expanded.substring(0, minCut) else null
                    }
            }
            .distinct()
    }

    // Document candidates keep any extension, or none, so folder paths can be probed for index
    // files; leading and trailing slashes are removed.
    private fun documentCandidates(command: String): List<String> {
        val normalized = normalize(launchCommandTarget(command))
            .trim()
            .trim('"', '\'')

        if (normalized.isBlank()) {
            return emptyList()
        }

        return expandPaths(normalized)
            .map { it.trim('/') }
            .filter(String::isNotBlank)
            .distinct()
    }

    // Turns one path into lookup variants, each also tried under content/. For an http or https
    // URL with host h and path /games/a.swf, the variants are h/games/a.swf,
    // content/h/games/a.swf, games/a.swf and content/games/a.swf.
    private fun expandPaths(path: String): List<String> {
        val withoutFragment = path.substringBefore('#').substringBefore('?')
        val decoded = runCatching {
            // A '+' in a path is a plus, not a space.
            decodedRuntimePath(withoutFragment)
        }.getOrDefault(withoutFragment)

        return when {
            decoded.startsWith("http://", ignoreCase = true) ||
                decoded.startsWith("https://", ignoreCase = true) -> {
                val afterScheme = decoded.substringAfter("://")
                // A URL with no path after the host gives an empty variant, removed by the final
                // filter.
                val afterHost = afterScheme.substringAfter('/', missingDelimiterValue = "")
                listOf(
                    afterScheme,
                    "content/$afterScheme",
                    afterHost,
                    "content/$afterHost",
                )
            }

            decoded.startsWith("localflash/", ignoreCase = true) ->
                listOf(
                    decoded,
                    "content/$decoded",
                )

            // Keeps what follows the first /localflash/ in any case, e.g. x/LocalFlash/a.swf gives
            // a.swf, localflash/a.swf and content/localflash/a.swf.
            decoded.contains("/localflash/", ignoreCase = true) -> {
                val suffix = decoded.substringAfter(
                    decoded.substring(decoded.indexOf("/localflash/", ignoreCase = true)).take(12),
                )
                listOf(
                    suffix,
                    "localflash/$suffix",
                    "content/localflash/$suffix",
                )
            }

            else ->
                listOf(
                    decoded,
                    "content/$decoded",
                )
        }.filter(String::isNotBlank)
    }

    // Returns the lowercase host, port included, of an http or https launch target, or an empty
    // string for other targets and for the local hosts.
    private fun launchHost(command: String): String {
        val target = normalize(launchCommandTarget(command))
            .substringBefore('#')
            .substringBefore('?')
            .trim()
            .trim('"', '\'')

        if (!target.startsWith("http://", ignoreCase = true) &&
            !target.startsWith("https://", ignoreCase = true)
        ) {
            return ""
        }

        val host = target
            .substringAfter("://")
            .substringBefore('/')
            .lowercase()
        return if (host in localContentHosts) "" else host
    }

    // True when the hint is the first folder or any inner folder of the path; e.g. hint h.org
    // matches h.org/a.swf and content/h.org/a.swf but not xh.org/a.swf. A blank hint never
    // matches.
    private fun matchesHost(filename: String, hostHint: String): Boolean {
        if (hostHint.isBlank()) {
            return false
        }

        val path = filename.replace('\\', '/').lowercase()
        return path.startsWith("$hostHint/") || path.contains("/$hostHint/")
    }

    // Host match ranks first, then byte length, then relative path, so a 10 KB file under the host
    // folder beats a 2 MB file elsewhere, and ties resolve the same way each time.
    private fun Sequence<RuntimeContentEntry>.largestPreferringHost(
        hostHint: String,
    ): RuntimeContentEntry? =
        maxWithOrNull(
            compareBy<RuntimeContentEntry> { entry ->
                matchesHost(entry.relativePath, hostHint)
            }.thenBy(RuntimeContentEntry::length)
                .thenBy(RuntimeContentEntry::relativePath),
        )

    private fun List<RuntimeContentEntry>.preferringHost(
        hostHint: String,
    ): RuntimeContentEntry? =
        firstOrNull { entry ->
            matchesHost(entry.relativePath, hostHint)
        } ?: firstOrNull()

    // Both backslashes and %2F, in any case, become '/' so paths split on one separator.
    private fun normalize(v: String): String =
        v.replace('\\', '/')
            .replace("%2F", "/", ignoreCase = true)

    // Requires at least 8 bytes and one of the three SWF signatures (uncompressed, zlib or LZMA)
    // in the first three bytes; read errors count as invalid.
    private fun isValidSwf(file: File): Boolean {
        if (!file.isFile || file.length() < 8L) {
            return false
        }

        return runCatching {
            file.inputStream().use { stream ->
                val magic = ByteArray(3)
                // A short read counts as invalid.
                if (stream.read(magic) != magic.size) {
                    return@use false
                }
                magic.contentEquals("FWS".toByteArray()) ||
                    magic.contentEquals("CWS".toByteArray()) ||
                    magic.contentEquals("ZWS".toByteArray())
            }
        }.getOrDefault(false)
    }

    // Requires at least 8 bytes, and the first four bytes must decode to one of
    // directorSignatures; failures to open or read count as invalid.
    private fun isValidDirectorMovie(entry: RuntimeContentEntry): Boolean {
        if (entry.length < 8L) {
            return false
        }

        return runCatching {
            entry.open().use { stream ->
                val signature = ByteArray(4)
                if (stream.read(signature) != signature.size) {
                    return@use false
                }

                signature.decodeToString() in directorSignatures
            }
        }.getOrDefault(false)
    }

    // Same header rule as the File overload, applied to a content entry.
    private fun isValidSwf(entry: RuntimeContentEntry): Boolean {
        if (entry.length < 8L) {
            return false
        }

        return runCatching {
            entry.open().use { stream ->
                val magic = ByteArray(3)
                if (stream.read(magic) != magic.size) {
                    return@use false
                }

                magic.contentEquals("FWS".toByteArray()) ||
                    magic.contentEquals("CWS".toByteArray()) ||
                    magic.contentEquals("ZWS".toByteArray())
            }
        }.getOrDefault(false)
    }
}
