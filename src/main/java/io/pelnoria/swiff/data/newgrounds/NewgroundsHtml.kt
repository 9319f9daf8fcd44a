package io.pelnoria.swiff.data.newgrounds

/*
 * Text helpers for Newgrounds portal pages: portal ids in URLs, HTML entities and markup turned
 * into plain text or Markdown, and the author credits of a game page.
 */

private val PortalIdPattern =
    Regex("""(?:newgrounds\.com/portal/view|newgrounds://portal)/(\d+)""", RegexOption.IGNORE_CASE)
private val NumericEntityPattern = Regex("""&#(?:[xX]([0-9a-fA-F]+)|(\d+));""")
private val NamedEntityPattern = Regex("""&([a-zA-Z]+);""")
private val NamedEntities = mapOf(
    "amp" to "&", "lt" to "<", "gt" to ">", "quot" to "\"", "apos" to "'", "nbsp" to " ",
    "ndash" to "–", "mdash" to "—", "hellip" to "…", "copy" to "©", "reg" to "®", "trade" to "™",
    "lsquo" to "‘", "rsquo" to "’", "ldquo" to "“", "rdquo" to "”",
)
private val LineBreakPattern =
    Regex("""<br\s*/?>|</(?:p|div|li|dd|dt|tr|h[1-6])\s*>""", RegexOption.IGNORE_CASE)
private val TagPattern = Regex("""<[^>]*>""")
private val CreditBlockPattern = Regex("""class=["'][^"']*\bitem-user\b""")
private val CreditNamePattern = Regex("""<h4\b[^>]*>\s*<a\b[^>]*>([\s\S]*?)</a>""", RegexOption.IGNORE_CASE)
private val CreditRolePattern = Regex("""<em\b[^>]*>([\s\S]*?)</em>""", RegexOption.IGNORE_CASE)

/** The distinct portal ids named in [value] (portal page URLs or newgrounds://portal/ ids), in order. */
internal fun newgroundsPortalIds(value: String): List<String> =
    PortalIdPattern.findAll(value).map { it.groupValues[1] }.distinct().toList()

/** Decodes HTML character references; unknown named references are kept as written. */
internal fun htmlText(value: String): String = value
    .replace(NumericEntityPattern) { match ->
        val code = match.groupValues[1].takeIf { it.isNotEmpty() }?.toIntOrNull(16)
            ?: match.groupValues[2].toIntOrNull()
        code?.takeIf { Character.isValidCodePoint(it) }?.let { String(Character.toChars(it)) } ?: match.value
    }
    .replace(NamedEntityPattern) { match -> NamedEntities[match.groupValues[1].lowercase()] ?: match.value }

/** The text of an HTML fragment: one line per line break or block end, blank lines and extra spaces removed. */
internal fun plainHtml(html: String): String =
    htmlText(html.replace(LineBreakPattern, "\n").replace(TagPattern, ""))
        .lineSequence()
        .map { it.replace(Regex("""\s+"""), " ").trim() }
        .filter { it.isNotEmpty() }
        .joinToString("\n")

/**
 * Converts an author-comments fragment to Markdown: links, bold and italic text and list items
 * keep their meaning, paragraphs are separated by a blank line and any other markup is dropped.
 */
internal fun String.htmlToMarkdown(): String {
    val options = setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
    val marked = this
        .replace(Regex("""<a\b[^>]*href=["']([^"']*)["'][^>]*>(.*?)</a>""", options)) { match ->
            val text = plainHtml(match.groupValues[2]).replace('\n', ' ')
            val url = htmlText(match.groupValues[1]).let { if (it.startsWith("//")) "https:$it" else it }
            if (url.isBlank() || text == url) text.ifBlank { url } else "[${text.ifBlank { url }}]($url)"
        }
        .replace(Regex("""<(strong|b)\b[^>]*>(.*?)</\1\s*>""", options)) { "**${it.groupValues[2]}**" }
        .replace(Regex("""<(em|i)\b[^>]*>(.*?)</\1\s*>""", options)) { "*${it.groupValues[2]}*" }
        .replace(Regex("""<li\b[^>]*>""", RegexOption.IGNORE_CASE), "\n- ")
        .replace(Regex("""</p\s*>|<p\b[^>]*>""", RegexOption.IGNORE_CASE), "\n\n")
        .replace(Regex("""<br\s*/?>""", RegexOption.IGNORE_CASE), "\n")
        .replace(TagPattern, "")
    return htmlText(marked)
        .lines()
        .joinToString("\n") { it.replace(Regex("""[ \t\u00A0]+"""), " ").trim() }
        .replace(Regex("""\n{3,}"""), "\n\n")
        .trim()
}

/** The credited users of a portal page as (name, roles) pairs, in page order. */
internal fun newgroundsCredits(html: String): List<Pair<String, String>> =
    html.split(CreditBlockPattern).drop(1).mapNotNull { block ->
        val name = CreditNamePattern.find(block)?.groupValues?.get(1)?.let(::plainHtml).orEmpty()
        if (name.isBlank()) return@mapNotNull null
        val roles = CreditRolePattern.find(block)?.groupValues?.get(1)?.let(::plainHtml).orEmpty()
        name to roles.replace('\n', ' ')
    }.distinct()

/** The main author: the first credit that is not only a publisher, else the first credit, else "". */
internal fun newgroundsPrimaryCredit(credits: List<Pair<String, String>>): String =
    (credits.firstOrNull { !it.second.trim().equals("publisher", ignoreCase = true) } ?: credits.firstOrNull())
        ?.first.orEmpty()
