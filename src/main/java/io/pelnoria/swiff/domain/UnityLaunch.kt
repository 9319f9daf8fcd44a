package io.pelnoria.swiff.domain

data class UnityLaunch(val url: String, val requestedVersion: String)

const val DefaultUnityVersion = "5.x"

val unityPlayerVariants = listOf(
    RuntimeVariant("1.x", "Unity Web Player 1.x"),
    RuntimeVariant("2.x", "Unity Web Player 2.x"),
    RuntimeVariant("3.x", "Unity Web Player 3.x"),
    RuntimeVariant("4.x", "Unity Web Player 4.x"),
    RuntimeVariant("5.x", "Unity Web Player 5.x"),
)

/** Ids of [unityPlayerVariants], in the same order. */
val unityPlayerVersions = unityPlayerVariants.map(RuntimeVariant::id)

private val unityVersionPrefix = Regex("""^[1-5]\.x$""", RegexOption.IGNORE_CASE)

/** Accepts http(s) URLs and scheme-less `host.tld/...` tokens. */
private fun looksLikeUrl(token: String): Boolean =
    token.startsWith("http://", ignoreCase = true) || token.startsWith("https://", ignoreCase = true) ||
        (token.contains('/') && token.substringBefore('/').let { it.contains('.') && !it.startsWith('.') && !it.endsWith('.') })

/**
 * Parses the URL and optional version from a Unity launch command line.
 * The optional version token immediately precedes the address; `startUnityFF`
 * commands yield null.
 */
fun parseUnityLaunch(command: String, arguments: String): UnityLaunch? {
    // Only the executable's file name, after either slash kind, is checked.
    if (command.trim().substringAfterLast('\\').substringAfterLast('/').startsWith("startUnityFF", ignoreCase = true)) return null
    // Quotes are stripped so a quoted address still matches looksLikeUrl.
    val tokens = arguments.trim().split(Regex("""\s+""")).filter(String::isNotBlank).map { it.trim('"', '\'') }
    // The first URL-like token is the address; with none there is no launch.
    val urlIndex = tokens.indexOfFirst(::looksLikeUrl).takeIf { it >= 0 } ?: return null
    var url = tokens[urlIndex]
    // A version counts only as the token right before the address, e.g. "3.X" becomes "3.x";
    // otherwise 5.x is used.
    val version = tokens.getOrNull(urlIndex - 1)?.takeIf(unityVersionPrefix::matches)
    if (!url.startsWith("http", ignoreCase = true)) url = "http://$url"
    return UnityLaunch(url, version?.lowercase() ?: DefaultUnityVersion)
}
