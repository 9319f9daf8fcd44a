/*
 * Classifies catalog entries by tags and platform, and takes launch commands apart. Platform
 * strings are split on runs of non-alphanumeric characters and matched word by word, and the
 * support and normalization checks ignore everything after the first ';'. A launch command is read
 * as a target followed by arguments that start at the first " --". The target, extension, argument
 * and query helpers all build on that split. isPlayableApplication joins them with
 * parseKahvibreakLaunch and the archive id's own extension.
 */
package io.pelnoria.swiff.domain

import java.text.Normalizer

const val NSFW_TAG = "Adult"

/** Exact site tags that mark adult content. */
val NSFW_TAGS = setOf(
    NSFW_TAG, "Nudity", "Sexual Content",
    "Sexual Harassment", "Sex Simulator", "Undressing",
    "Sexual Violence", "Ambiguous Penetration", "Anal", "Anal Insertion",
    "Anilingus", "Cunnilingus", "Fellatio", "Fingering", "Fisting", "",
    "Frottage", "Handjob", "Masturbation", "Oral", "Oral Insertion", "Paizuri",
    "Self Oral", "", "Tentacles", "Touching", "Tribadism",
    "Vaginal", "Vaginal Insertion", "Hentai", "Cartoon Porn", "Porn",
    "", "Bestiality", "Breast Milking",
    "Gloryhole", "Incest", "Interspecies", "Lactation", "Necrophilia", "Podophilia",
    "Selfcest", "Somnophilia",
    "Gachimuchi",
)

/** The primary adult tags, a subset of [NSFW_TAGS]. */
val NSFW_PRIMARY_TAGS = setOf(
    NSFW_TAG,
    "Nudity",
    "Sexual Content",
    "Sexual Harassment",
    "Sex Simulator",
    "Undressing",
    "Sexual Violence",
    "Hentai",
    "Cartoon Porn",
    "Porn",
)

/**
 * Keys are lowercased once here, so isNsfwContent needs only one set lookup per tag to compare
 * case-insensitively.
 */
private val nsfwTagKeys = NSFW_TAGS.mapTo(mutableSetOf()) { it.lowercase() }
/**
 * Group 1 holds a double-quoted run without its quotes, and group 2 holds a bare run of
 * non-whitespace.
 */
private val launchCommandArgumentToken = Regex(""""([^"]*)"|(\S+)""")
private val webLaunchExtensions = setOf(
    "html", "htm", "php", "php3", "php4", "php5", "phtml", "shtml", "xhtml", "cgi",
    "cfm", "asp", "aspx", "jsp", "jhtml", "pl",
)
private val playableLaunchExtensions = setOf(
    "swf", "dcr", "dir", "dxr", "cxt", "cst", "cct", "unity3d",
    "sb", "sb2", "sb3", "jar",
)

/**
 * Matches the id ignoring case, and any unknown string falls back to FLASH instead of failing.
 */
fun platformOf(string: String): CatalogPlatform = CatalogPlatform.entries.firstOrNull { it.id.equals(string, true) } ?: CatalogPlatform.FLASH

/** Whether any of the tags, compared case-insensitively, is an adult tag. */
fun isNsfwContent(tags: Iterable<String>): Boolean = tags.any { it.trim().lowercase() in nsfwTagKeys }

/**
 * Only whole words match: "Adobe Flash/AIR" splits into Adobe, Flash and AIR and matches, while
 * "Flashpoint" does not.
 */
fun isFlashPlatform(platform: String): Boolean =
    Regex("[^A-Za-z0-9]+").split(platform).any { it.equals("Flash", ignoreCase = true) }

fun isHtml5Platform(platform: String): Boolean =
    Regex("[^A-Za-z0-9]+").split(platform).any {
        it.equals("HTML5", ignoreCase = true) || it.equals("HTML", ignoreCase = true)
    }

fun isUnityPlatform(platform: String): Boolean =
    Regex("[^A-Za-z0-9]+").split(platform).any { it.equals("Unity", ignoreCase = true) }

fun isShockwavePlatform(platform: String): Boolean =
    Regex("[^A-Za-z0-9]+").split(platform).any {
        it.equals("Shockwave", ignoreCase = true) || it.equals("Director", ignoreCase = true)
    }

fun isSupportedPlatform(platform: String): Boolean {
    // Only the part before the first ';' counts, so "HTML5; Flash" is checked as "HTML5".
    val runtime = platform.substringBefore(';')
    return isFlashPlatform(runtime) || isHtml5Platform(runtime) || isShockwavePlatform(runtime) || isUnityPlatform(runtime)
}

fun normalizedPlatform(platform: String): String {
    val runtime = platform.substringBefore(';')
    // Branch order breaks ties, so "HTML5 Shockwave" becomes "HTML5", and every unmatched runtime
    // becomes "Flash".
    return when {
        isHtml5Platform(runtime) -> "HTML5"
        isShockwavePlatform(runtime) -> "Shockwave"
        isUnityPlatform(runtime) -> "Unity"
        else -> "Flash"
    }
}

/**
 * For "\"game.swf\" --x" the text before " --" is trimmed and loses its outer quotes, giving
 * game.swf.
 */
fun launchCommandTarget(command: String): String =
    (command.indexOf(" --").let { if (it >= 0) command.substring(0, it) else command })
        .trim().trim('"', '\'')

fun launchCommandArguments(command: String): List<String> {
    val start = command.indexOf(" --")
    if (start < 0) return emptyList()
    // start + 1 skips the space, so scanning begins at "--", and ` --a "b c"` yields ["--a", "b
    // c"].
    return launchCommandArgumentToken.findAll(command.substring(start + 1)).map { match ->
        match.groupValues[1].ifEmpty { match.groupValues[2] }
    }.toList()
}

/**
 * "C:\games\x.swf?v=1" becomes "C:/games/x.swf?v=1", then "x.swf", then "swf", and a last segment
 * without a dot gives "".
 */
fun launchCommandExtension(command: String): String =
    launchCommandTarget(command)
        .replace('\\', '/')
        .substringBefore('#')
        .substringBefore('?')
        .substringAfterLast('/')
        .substringAfterLast('.', "")
        .substringBefore(' ')
        .lowercase()

fun isWebLaunchCommand(command: String): Boolean = launchCommandExtension(command) in webLaunchExtensions

/**
 * The archive id's own extension is the last check, used when the command itself does not show a
 * playable target.
 */
fun isPlayableApplication(command: String, archiveId: String): Boolean =
    parseKahvibreakLaunch(archiveId, command) != null ||
        launchCommandExtension(command) in playableLaunchExtensions ||
        isWebLaunchCommand(command) ||
        launchCommandExtension(archiveId) in playableLaunchExtensions

/** The query string of a launch command's target, or "" when it has none. */
fun launchCommandQuery(command: String): String {
    val clean = command.replace('\\', '/').trim().trim('"', '\'')
    // This cuts at '#' in the whole command, not only the target, and the query ends at the first
    // space: "page.html?a=1 --x" gives "a=1".
    val query = clean.substringBefore('#').substringAfter('?', "").substringBefore(' ')
    return query.ifBlank { "" }
}

/** Normalized form of a title for search lookup. */
fun normalizeSearchText(text: String): String =
    Normalizer.normalize(text, Normalizer.Form.NFD)
        .replace(Regex("\\p{Mn}+"), "")
        .let { Normalizer.normalize(it, Normalizer.Form.NFC) }
        .replace(Regex("['\u2019]"), "")
        .lowercase()
        .replace(Regex("[^\\p{L}\\p{N}]+"), " ")
        .trim()
        .replace(Regex("\\s+"), " ")

/**
 * Returns 0 when either count is non-positive, and clamps the ratio, so 150 of 100 gives 1.0.
 */
fun downloadProgress(downloadedBytes: Long, totalBytes: Long): Float =
    if (downloadedBytes <= 0L || totalBytes <= 0L) 0f else (downloadedBytes.toFloat() / totalBytes).coerceIn(0f, 1f)
