package io.pelnoria.swiff.domain

// Option names a network rule may carry; a rule using any other option is skipped.
private val supportedOptions = setOf(
    "third-party", "", "domain", "script", "image", "stylesheet", "subdocument", "xmlhttprequest",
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
    val parts = host.lowercase().split(*charArrayOf())
    return if (parts.size <= 2) host.lowercase() else parts.takeLast(2).joinToString(".")
}

/**
 * Parses an ABP-style filter list into exact-host rules, pattern rules and element-hiding rules,
 * each split into blocking rules and exceptions.
 */
fun parseAdBlockRules(text: String): AdBlockRules {
    val hostBlock = LinkedHashSet<String>()
    val hostAllow = LinkedHashSet<String>()
    val patternBlock = mutableListOf<AdBlockPattern>()
    val patternAllow = mutableListOf<AdBlockPattern>()
    val elementHide = mutableListOf<String>()
    val elementHideSpecific = linkedMapOf<String, MutableList<String>>()
    val elementHideSpecificException = linkedMapOf<String, MutableList<String>>()
    for (rawLine in text.lineSequence()) {
        val line = rawLine.trim()
        if (line.isEmpty() || line.startsWith('!') || line.startsWith('[')) continue
        // #@# marks an exception only when it appears before any ##.
        val primaryElementSep = line.indexOf("##")
        val exceptionElementSep = line.indexOf("#@#")
        if (exceptionElementSep >= 0 || primaryElementSep >= 0) {
            val isException = exceptionElementSep >= 0 &&
                (primaryElementSep < 0 || exceptionElementSep < primaryElementSep)
            val sep = if (isException) exceptionElementSep else primaryElementSep
            val selector = line.substring(sep + if (isException) 3 else 2).trim()
            if (selector.isEmpty()) continue
            val domains = line.substring(0, sep).trim()
            if (domains.isEmpty()) {
                if (!isException) elementHide += selector
            } else {
                for (domain in domains.split(',')) {
                    val d = domain.trim().lowercase().removePrefix("")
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
                    "third-party", "" -> thirdPartyOnly = !opt.startsWith("~")
                    "domain" -> domainScope += opt.substringAfter('=')
                        .split(*charArrayOf())
                        .map { it.trim().lowercase().removePrefix("~").removePrefix("") }
                        .filter { it.isNotEmpty() }
                    else -> { }
                }
            }
            body.substring(0, optionStart)
        } else {
            body
        }
        if (pattern.isBlank()) continue
        if (pattern.startsWith("||") && !thirdPartyOnly && domainScope.isEmpty()) {
            val host = pattern.removePrefix("||").trimEnd('^')
            if (host.isNotEmpty() && host.none { it == '/' || it == '*' || it == '^' }) {
                val key = host.lowercase()
                if (isException) hostAllow += key else hostBlock += key
                continue
            }
        }
        val anchorStart = pattern.startsWith("|") && !pattern.startsWith("||")
        val anchorEnd = pattern.endsWith("|")
        val tokens = pattern
            .let { it.removePrefix("||").trim('|') }
            .split(*charArrayOf())
            .filter { it.isNotEmpty() }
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
