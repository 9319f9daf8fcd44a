/*
 * Finds the SWF movie embedded by a launcher page by scanning the page text with regular
 * expressions for markup and script references. Each reference loses its query and fragment and
 * becomes several candidate paths in the content root. A reference is kept only if one of those
 * paths resolves to an entry that starts with an SWF signature. resolveEmbeddedSwf returns that
 * entry with a logical URL resolved against the proxy page, and resolveEmbeddedSwfUrl returns only
 * the URL. Both return null unless the references lead to exactly one file.
 */
package io.pelnoria.swiff.data.runtime

import java.io.File
import java.net.URI
import kotlin.io.use
import kotlin.io.readText
import kotlin.text.Regex
import kotlin.text.RegexOption

internal fun resolveEmbeddedSwf(
    root: RuntimeContentRoot,
    swfRelativePath: String,
    proxyPageUrl: String,
): EmbeddedSwfDescriptor? {
    // A missing launcher entry or an unreadable body yields null instead of an exception.
    val launcherEntry = root.resolve(swfRelativePath) ?: return null
    val launcherBody = runCatching {
        launcherEntry.open().bufferedReader().use { it.readText() }
    }.getOrNull() ?: return null

    // Markup references get priority 0: a param named movie with its value before or after the
    // name, and the data or src attribute of object and embed tags.
    val rawReferences = buildList {
        listOf(
            Regex("""<param\b[^>]*\bname\s*=\s*["']movie["'][^>]*\bvalue\s*=\s*["']([^"']+)["']""", RegexOption.IGNORE_CASE),
            Regex("""<param\b[^>]*\bvalue\s*=\s*["']([^"']+)["'][^>]*\bname\s*=\s*["']movie["']""", RegexOption.IGNORE_CASE),
            Regex("""<(?:object|embed)\b[^>]*(?:\bdata|\bsrc)\s*=\s*["']([^"']+)["']""", RegexOption.IGNORE_CASE),
        ).forEach { regex ->
            regex.findAll(launcherBody).forEach { match -> add(0 to match.groupValues[1]) }
        }
        // Script references get priority 1: the first string argument of embedSWF or write, and
        // movie, swf, source or url assignments whose value ends in .swf.
        listOf(
            Regex("""(?:embedSWF|write)\s*\(\s*["']([^"']+)["']""", RegexOption.IGNORE_CASE),
            Regex("""(?:movie|swf|source|url)\s*[:=]\s*["']([^"']+\.swf(?:\?[^"']*)?)["']""", RegexOption.IGNORE_CASE),
        ).forEach { regex ->
            regex.findAll(launcherBody).forEach { match -> add(1 to match.groupValues[1]) }
        }
    }

    // For games/x/index.html this gives games/x; a path with no slash gives an empty directory.
    val launcherDir = swfRelativePath.replace('\\', '/').substringBeforeLast('/', "")
    val matches = rawReferences.mapNotNull { (priority, rawReference) ->
        val decoded = runCatching {
            decodedRuntimePath(rawReference)
        }.getOrDefault(rawReference)
        val query = decoded.substringBefore('?').substringBefore('#')
        // The path before any query or fragment must end in .swf, so a.swf?v=2 passes but
        // a.php?f=a.swf does not.
        if (!query.endsWith(".swf", ignoreCase = true)) return@mapNotNull null

        val uri = runCatching { URI(decoded) }.getOrNull()
        val candidatePaths = linkedSetOf<String>()
        if (uri?.isAbsolute == true) {
            val remote = "${uri.host.orEmpty()}${uri.path.orEmpty()}".trimStart('/')
            candidatePaths += remote
            candidatePaths += "content/$remote"
            candidatePaths += uri.path.orEmpty().trimStart('/')
        } else {
            val sanitized = decoded.substringBefore('?').substringBefore('#').replace('\\', '/')
            // ../swf/a.swf from launcher directory games/x normalizes to games/swf/a.swf, which is
            // tried before the raw path and its content/ form.
            candidatePaths += File("/$launcherDir", sanitized).normalize().path.trimStart('/')
            candidatePaths += sanitized.trimStart('/')
            candidatePaths += "content/${sanitized.trimStart('/')}"
        }
        // The first candidate, in insertion order, that has at least 8 bytes and an SWF signature
        // wins; otherwise the reference is dropped.
        val entry = candidatePaths.asSequence()
            .mapNotNull { root.resolve(it) }
            .firstOrNull { it.length >= 8 && hasSwfHeader(it) }
            ?: return@mapNotNull null
        // If the reference cannot be resolved against the proxy page, the logical URL is left
        // empty.
        val logicalUrl = runCatching { URI(proxyPageUrl).resolve(rawReference).toString() }.getOrDefault("")
        Triple(priority, entry, logicalUrl)
    }

    // The lowest priority present wins, so markup references outrank script references.
    val winningPriority = matches.minOfOrNull { it.first } ?: return null
    val distinct = matches.filter { it.first == winningPriority }.distinctBy { it.second.relativePath }
    // Repeated references to the same file collapse into one, but two different files at the
    // winning priority give null.
    return distinct.singleOrNull()?.let { EmbeddedSwfDescriptor(it.second, it.third) }
}

internal fun resolveEmbeddedSwfUrl(launch: RuntimeLaunch): String? {
    // Without embedding, a blank proxy SWF URL falls back to the plain SWF URL.
    if (!launch.embeddedFlash) {
        return launch.proxySwfUrl.ifBlank { launch.swfUrl }
    }
    val launcherEntry = launch.contentRoot.resolve(launch.swfRelativePath) ?: return null
    if (launcherEntry.extension == "swf") {
        return launch.proxySwfUrl.ifBlank { launch.swfUrl }
    }
    val launcherBody = runCatching {
        launcherEntry.open().bufferedReader().use { it.readText() }
    }.getOrNull() ?: return null

    // Both patterns require an .swf value and carry no priority, and the set drops repeated raw
    // references.
    val rawReferences = linkedSetOf<String>()
    listOf(
        Regex("""(?:data|src|value)\s*=\s*[\"']([^\"']+\.swf(?:\?[^\"']*)?)[\"']""", RegexOption.IGNORE_CASE),
        Regex("""(?:embedSWF|write)\s*\(\s*["']([^"']+\.swf(?:\?[^"']*)?)["']""", RegexOption.IGNORE_CASE),
    ).forEach { regex ->
        regex.findAll(launcherBody).forEach { match -> rawReferences += match.groupValues[1] }
    }

    val launcherDir = launch.swfRelativePath.replace('\\', '/').substringBeforeLast('/', "")
    val matches = rawReferences.mapNotNull { rawReference ->
        val decoded = runCatching {
            decodedRuntimePath(rawReference)
        }.getOrDefault(rawReference)
        val sanitized = decoded.substringBefore('?').substringBefore('#').replace('\\', '/')

        val uri = runCatching { URI(sanitized) }.getOrNull()
        val candidatePaths = linkedSetOf<String>()
        if (uri?.isAbsolute == true) {
            val remote = "${uri.host.orEmpty()}${uri.path.orEmpty()}".trimStart('/')
            candidatePaths += remote
            candidatePaths += "content/$remote"
        } else {
            candidatePaths += File("/$launcherDir", sanitized).normalize().path.trimStart('/')
            candidatePaths += sanitized.trimStart('/')
            candidatePaths += "content/${sanitized.trimStart('/')}"
        }
        // The first candidate path that resolves to a real SWF wins.
        val resolvedPath = candidatePaths.firstOrNull { path ->
            val entry = launch.contentRoot.resolve(path)
            entry != null && entry.length >= 8 && hasSwfHeader(entry)
        } ?: return@mapNotNull null
        // References resolve against the proxy page URL, or against the proxy SWF URL when the
        // page URL is blank.
        val baseUrl = launch.proxyPageUrl.ifBlank { launch.proxySwfUrl }
        val logicalUrl = runCatching { URI(baseUrl).resolve(rawReference).toString() }.getOrDefault("")
        resolvedPath to logicalUrl
    }

    // Exactly one distinct resolved path must remain, and an empty logical URL becomes null.
    return matches.distinctBy { it.first }.singleOrNull()?.second?.ifBlank { null }
}

/**
 * Returns true only for a leading FWS, CWS or ZWS signature; a short read or an I/O error gives
 * false.
 */
private fun hasSwfHeader(entry: RuntimeContentEntry): Boolean = runCatching {
    entry.open().use { input ->
        val header = ByteArray(3)
        input.read(header) == 3 &&
            header[1] == 'W'.code.toByte() &&
            header[2] == 'S'.code.toByte() &&
            byteArrayOf('F'.code.toByte(), 'C'.code.toByte(), 'Z'.code.toByte()).contains(header[0])
    }
}.getOrDefault(false)
