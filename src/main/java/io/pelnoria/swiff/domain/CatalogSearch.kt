/*
 * Turns a search string into field-scoped include and exclude terms, filters and ranks catalog
 * documents against them, and builds index text and MATCH expressions for a full-text index.
 * parseCatalogSearch builds the query that scoreCatalogSearch reads, and both compare text only
 * after normalizeSearchText. searchIndexText and searchMatchClause both split words through
 * expandTokens, so query words break up the same way the indexed text did.
 */
package io.pelnoria.swiff.domain

fun parseCatalogSearch(input: String): CatalogSearchQuery {
    // A token is non-space text and quoted segments glued together, so title:"a b" stays one
    // token; the quotes are stripped below.
    val rawTerms = """(?:[^\s"]+|"[^"]*")+""".toRegex()
        .findAll(input.trim())
        .map { it.value }
        .toList()
    val terms = rawTerms.mapNotNull { raw ->
        val excluded = raw.startsWith("-") && raw.length > 1
        val body = if (excluded) raw.drop(1) else raw
        val separator = body.indexOfFirst { it == ':' || it == '=' }
        // No separator, or one at index 0, gives no field; an unknown name gives Generic, whose
        // value is the whole body with its prefix included.
        val fieldName = if (separator > 0) body.substring(0, separator).lowercase() else ""
        val field = when (fieldName) {
            "title" -> CatalogSearchField.Title
            "dev", "developer" -> CatalogSearchField.Developer
            "pub", "publisher" -> CatalogSearchField.Publisher
            "series" -> CatalogSearchField.Series
            "tag" -> CatalogSearchField.Tag
            "plat", "platform" -> CatalogSearchField.Platform
            "mode", "playmode" -> CatalogSearchField.PlayMode
            "src", "source" -> CatalogSearchField.Source
            "desc", "description" -> CatalogSearchField.Description
            "id" -> CatalogSearchField.Id
            else -> CatalogSearchField.Generic
        }
        val hasField = field != CatalogSearchField.Generic
        // Only '=' makes a term exact: -dev="Foo Bar" gives an excluded, exact Developer term with
        // the normalized value of Foo Bar.
        val exact = hasField && separator >= 0 && body[separator] == '='
        val value = if (hasField) body.substring(separator + 1) else body
        CatalogSearchTerm(
            value = normalizeSearchText(value.trim('"')),
            field = field,
            excluded = excluded,
            exact = exact
        ).takeIf { it.value.isNotBlank() }
    }
    return CatalogSearchQuery(terms)
}

fun scoreCatalogSearch(
    query: CatalogSearchQuery,
    document: CatalogSearchDocument
): CatalogSearchScore? {
    val title = normalizeSearchText(document.title)
    val aliases = document.alternateTitles.map(::normalizeSearchText)
    val developer = normalizeSearchText(document.developer)
    val publisher = normalizeSearchText(document.publisher)
    val series = normalizeSearchText(document.series)
    val tags = document.tags.map(::normalizeSearchText)
    val platform = normalizeSearchText(document.platform)
    val playMode = normalizeSearchText(document.playMode)
    val source = normalizeSearchText(document.source)
    val description = normalizeSearchText(document.description)
    val id = normalizeSearchText(document.id)

    fun matches(term: CatalogSearchTerm): Boolean {
        val candidates = when (term.field) {
            CatalogSearchField.Title -> listOf(title) + aliases
            CatalogSearchField.Developer -> listOf(developer)
            CatalogSearchField.Publisher -> listOf(publisher)
            CatalogSearchField.Series -> listOf(series)
            CatalogSearchField.Tag -> tags
            CatalogSearchField.Platform -> listOf(platform)
            CatalogSearchField.PlayMode -> listOf(playMode)
            CatalogSearchField.Source -> listOf(source)
            CatalogSearchField.Description -> listOf(description)
            CatalogSearchField.Id -> listOf(id)
            // Generic terms skip tags, platform, mode, source, description and id.
            CatalogSearchField.Generic -> listOf(title) + aliases + developer + publisher + series
        }
        return candidates.any { candidate ->
            if (term.exact) candidate == term.value else candidate.contains(term.value)
        }
    }

    // Any matching excluded term or unmatched included term rejects the document with null; exact
    // terms need the whole normalized field to be equal, others only a substring.
    if (query.terms.any { if (it.excluded) matches(it) else !matches(it) }) return null
    val positiveGeneric = query.positiveGenericTerms.map { it.value }
    val phrase = positiveGeneric.joinToString(" ")
    // Rank falls from 6 to 0 as the included generic terms, joined by spaces, match the title more
    // closely. With no such terms, rank 6 is chosen first, since an empty phrase would pass
    // startsWith. Terms dark and souls against the title dark souls ii give rank 2.
    val rank = when {
        positiveGeneric.isEmpty() -> 6
        title == phrase -> 0
        aliases.any { it == phrase } -> 1
        title.startsWith(phrase) -> 2
        phrase in title -> 3
        positiveGeneric.all { it in title } -> 4
        aliases.any { alias -> positiveGeneric.all { it in alias } } -> 5
        else -> 6
    }
    return CatalogSearchScore(
        rank = rank,
        unmatchedTitleTerms = positiveGeneric.count { it !in title },
        titlePosition = positiveGeneric.sumOf { term ->
            val index = title.indexOf(term)
            // An absent term counts as the title length; dark and souls in dark souls ii sum to 0
            // + 5 = 5.
            if (index >= 0) index else title.length
        },
        titleLength = title.length
    )
}

/**
 * Builds the text to index: each non-blank value is normalized and split into words,
 * and words containing characters of scripts written without spaces (kana, CJK, Thai)
 * are expanded into overlapping two-character pieces so parts of them can be matched.
 */
fun searchIndexText(value: List<String>): String = value.asSequence()
    .filter { it.isNotBlank() }
    .flatMap { normalizeSearchText(it).split(" ").asSequence() }
    .filter(String::isNotBlank)
    .flatMap { expandTokens(it).asSequence() }
    .joinToString(" ")

/**
 * Words without kana, CJK or Thai characters return whole; otherwise runs of such characters
 * become overlapping pairs, so xyABC, with A, B and C such characters, gives xy, AB, BC.
 */
private fun expandTokens(token: String): List<String> = buildList {
    val hasHan = token.any(::isNoSpaceScript)
    if (!hasHan) return listOf(token)
    var i = 0
    while (i < token.length) {
        if (!isNoSpaceScript(token[i])) {
            val start = i
            while (i < token.length && !isNoSpaceScript(token[i])) i++
            add(token.substring(start, i))
        } else {
            val start = i
            while (i < token.length && isNoSpaceScript(token[i])) i++
            val run = token.substring(start, i)
            // A one-character run has no pair and is kept whole.
            if (run.length == 1) add(run) else for (j in 0 until run.length - 1) add(run.substring(j, j + 2))
        }
    }
}.filter(String::isNotBlank)

/**
 * Builds a MATCH expression for the tokens [searchIndexText] emits, mirroring its expansion:
 * each word becomes a prefix ([token]*) when it was kept whole, or a quoted phrase of its
 * two-character pieces when it was split.
 */
fun searchMatchClause(normalizedQuery: String): String? = normalizedQuery.split(" ")
    .filter(String::isNotBlank)
    .mapNotNull { word ->
        val parts = expandTokens(word)
        // A single part becomes a prefix search; several become a quoted phrase, so the pairs must
        // sit adjacent and in order as they were indexed.
        when {
            parts.isEmpty() -> null
            parts.size == 1 -> "${parts.single()}*"
            else -> parts.joinToString(prefix = "\"", postfix = "\"", separator = " ")
        }
    }
    .takeIf(List<String>::isNotEmpty)
    ?.joinToString(" ")

/**
 * Tests one UTF-16 unit, so characters stored as surrogate pairs never count.
 */
private fun isNoSpaceScript(c: Char): Boolean = when (c.code) {
    in 0x3040..0x30FF,
    in 0x3400..0x4DBF,
    in 0x4E00..0x9FFF,
    in 0xF900..0xFAFF,
    in 0xFF66..0xFF9D,
    in 0x0E00..0x0E7F -> true

    else -> false
}
