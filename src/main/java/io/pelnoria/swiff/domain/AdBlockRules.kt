package io.pelnoria.swiff.domain

class AdBlockRules(
    private val blockHosts: Set<String>,
    private val blockPatterns: List<AdBlockPattern>,
    private val allowHosts: Set<String>,
    private val allowPatterns: List<AdBlockPattern>,
    val genericHide: List<String>,
    val hostHide: Map<String, List<String>>,
    val hostUnhide: Map<String, List<String>>,
) {
    /**
     * Allow rules and unhide entries are left out because on their own they can only let things
     * through.
     */
    val isEmpty: Boolean
        get() = blockHosts.isEmpty() && blockPatterns.isEmpty() &&
            genericHide.isEmpty() && hostHide.isEmpty()

    /**
     * Exceptions win: an allow host or allow pattern returns false before any block rule is
     * checked. A URL without "://" has no host and is never blocked. When originHost is blank,
     * patterns skip their third-party and domain checks.
     */
    fun blocks(url: String, originHost: String = ""): Boolean {
        val host = hostOf(url) ?: return false
        if (matchesHost(allowHosts, host)) return false
        for (rule in allowPatterns) if (rule.matches(url, host, originHost)) return false
        if (matchesHost(blockHosts, host)) return true
        for (rule in blockPatterns) if (rule.matches(url, host, originHost)) return true
        return false
    }

    fun hideSelectors(host: String): List<String> {
        val page = host.lowercase().removePrefix("www.")
        val off = hostUnhide.entries
            .filter { (domain, _) -> page == domain || page.endsWith(".$domain") }
            .flatMap { it.value }.toSet()
        val specific = hostHide.entries
            .filter { (domain, _) -> page == domain || page.endsWith(".$domain") }
            .flatMap { it.value }
        return (genericHide + specific).distinct().filter { it !in off }
    }

    // Matches the host itself or any of its parent domains.
    private fun matchesHost(set: Set<String>, host: String): Boolean {
        if (host in set) return true
        var i = host.indexOf('.')
        // For "a.b.com" this checks "b.com" and then "com". The bound stops at a trailing dot,
        // which would otherwise produce an empty suffix.
        while (i in 0 until host.length - 1) {
            if (host.substring(i + 1) in set) return true
            i = host.indexOf('.', i + 1)
        }
        return false
    }

    companion object {
        val Empty = AdBlockRules(
            emptySet(), emptyList(), emptySet(), emptyList(), emptyList(), emptyMap(), emptyMap(),
        )
    }
}

// Option names a network rule may carry; a rule using any other option is skipped.
private val supportedOptions = setOf(
    "third-party", "3p", "domain", "script", "image", "stylesheet", "subdocument", "xmlhttprequest",
    "media", "font", "object", "other", "popup", "all", "document",
)

internal fun hostOf(url: String): String? {
    val start = url.substringAfter("://", "")
    if (start.isEmpty()) return null
    val host = start.substringBefore('/')
        .substringBefore('?')
        .substringBefore('#')
        .substringAfterLast('@')
        .substringBefore(':')
        .lowercase()
    return host.ifBlank { null }
}

/**
 * The registrable domain (example.com, not cdn.example.com) of a host.
 *
 * Deliberately naive -- treats the last two labels as the registrable domain.
 */
internal fun registrableDomain(host: String): String {
    // A host of one or two labels comes back whole, only lowercased.
    val parts = host.lowercase().split('.')
    return if (parts.size <= 2) host.lowercase() else parts.takeLast(2).joinToString(".")
}

/**
 * Parses an ABP-style filter list into exact-host rules, pattern rules and element-hiding rules,
 * each split into blocking rules and exceptions.
 */
fun parseAdBlockRules(text: String): AdBlockRules {
    // Insertion-ordered collections keep rules in list order, and hideSelectors returns selectors
    // in that order.
    val hostBlock = LinkedHashSet<String>()
    val hostAllow = LinkedHashSet<String>()
    val patternBlock = mutableListOf<AdBlockPattern>()
    val patternAllow = mutableListOf<AdBlockPattern>()
    val elementHide = mutableListOf<String>()
    val elementHideSpecific = linkedMapOf<String, MutableList<String>>()
    val elementHideSpecificException = linkedMapOf<String, MutableList<String>>()
    for (rawLine in text.lineSequence()) {
        val line = rawLine.trim()
        // Blank lines, '!' comment lines and '[' header lines are skipped.
        if (line.isEmpty() || line.startsWith('!') || line.startsWith('[')) continue
        // #@# marks an exception only when it appears before any ##.
        val primaryElementSep = line.indexOf("##")
        val exceptionElementSep = line.indexOf("#@#")
        // "example.com,foo.org##.ad" files .ad under both domains. A line with nothing before the
        // separator becomes a generic hide rule, while a generic #@# exception is dropped.
        if (exceptionElementSep >= 0 || primaryElementSep >= 0) {
            val isException = exceptionElementSep >= 0 &&
                (primaryElementSep < 0 || exceptionElementSep < primaryElementSep)
            val sep = if (isException) exceptionElementSep else primaryElementSep
            // Skips the separator itself: three characters for #@# and two for ##.
            val selector = line.substring(sep + if (isException) 3 else 2).trim()
            if (selector.isEmpty()) continue
            val domains = line.substring(0, sep).trim()
            if (domains.isEmpty()) {
                if (!isException) elementHide += selector
            } else {
                for (domain in domains.split(',')) {
                    val d = domain.trim().lowercase().removePrefix("www.")
                    if (d.isEmpty()) continue
                    val target = if (isException) elementHideSpecificException else elementHideSpecific
                    target.getOrPut(d) { mutableListOf() } += selector
                }
            }
            continue
        }
        val isException = line.startsWith("@@")
        val body = if (isException) line.removePrefix("@@") else line
        var thirdPartyOnly = false
        val domainScope = mutableSetOf<String>()
        // The last '$' splits off the options, so an earlier '$' stays part of the pattern.
        val optionStart = body.lastIndexOf('$')
        // A '$' at the very start is not treated as an options separator.
        val pattern = if (optionStart > 0) {
            val options = body.substring(optionStart + 1).split(',').map { it.trim() }.filter { it.isNotEmpty() }
            // A rule gated on an option this app can't evaluate must not be imported at all --
            // honoring it partially would widen it into a blanket block instead.
            val unmodeled = options.map { it.removePrefix("~").substringBefore('=').lowercase() } - supportedOptions
            if (unmodeled.isNotEmpty()) continue
            for (opt in options) {
                val name = opt.removePrefix("~").substringBefore('=').lowercase()
                when (name) {
                    "third-party", "3p" -> thirdPartyOnly = !opt.startsWith("~")
                    "domain" -> domainScope += opt.substringAfter('=')
                        .split('|')
                        .map { it.trim().lowercase().removePrefix("~").removePrefix("www.") }
                        .filter { it.isNotEmpty() }
                    else -> { }
                }
            }
            body.substring(0, optionStart)
        } else {
            body
        }
        if (pattern.isBlank()) continue
        // A plain "||host^" rule with no narrowing options goes into the host sets. For example,
        // "||ads.example.com^" stores ads.example.com, and matchesHost then covers its subdomains
        // too. Any '/', '*' or '^' left in the host sends the rule down the pattern path instead.
        if (pattern.startsWith("||") && !thirdPartyOnly && domainScope.isEmpty()) {
            val host = pattern.removePrefix("||").trimEnd('^')
            if (host.isNotEmpty() && host.none { it == '/' || it == '*' || it == '^' }) {
                val key = host.lowercase()
                if (isException) hostAllow += key else hostBlock += key
                continue
            }
        }
        // Only a single leading '|' pins the start. A leading "||" is removed, and the remaining
        // text can match anywhere in the URL.
        val anchorStart = pattern.startsWith("|") && !pattern.startsWith("||")
        val anchorEnd = pattern.endsWith("|")
        // '*' and '^' both become gaps between literal parts, so "||ads.example.com/banner*.gif"
        // becomes [ads.example.com/banner, .gif].
        val tokens = pattern
            .let { it.removePrefix("||").trim('|') }
            .split('*', '^')
            .filter { it.isNotEmpty() }
        // A pattern made only of wildcards and anchors has no literal parts and is skipped.
        if (tokens.isEmpty()) continue
        val builtPattern = AdBlockPattern(
            tokens,
            anchorStart,
            anchorEnd,
            thirdPartyOnly,
            domainScope,
        )
        if (isException) patternAllow += builtPattern else patternBlock += builtPattern
    }
    return AdBlockRules(
        hostBlock,
        patternBlock,
        hostAllow,
        patternAllow,
        elementHide,
        elementHideSpecific,
        elementHideSpecificException,
    )
}
