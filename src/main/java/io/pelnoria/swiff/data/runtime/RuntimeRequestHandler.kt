package io.pelnoria.swiff.data.runtime

/** Patches HTML5 portal scripts that read the duration of undecoded audio. */
internal fun compatibleHtml5Script(source: String): String = source
    // Falls back to the sample's own duration when it has no decoded buffer.
    .replace(
        Regex("""return audio_sampledata\[([A-Za-z_$][\w$]*)\]\.buffer\.duration"""),
        "return audio_sampledata[$1].buffer?audio_sampledata[$1].buffer.duration:audio_sampledata[$1].duration",
    )

/**
 * Escapes `<` and bare `&` inside quoted attribute values so the markup
 * parses as XML. Quoted `>` does not end the tag, and entity references
 * such as `&nbsp;` are left as they are.
 */
internal fun compatibleHtml5Xml(source: String): String {
    val out = StringBuilder(source.length)
    // Holds the opening quote character while inside an attribute value, and is null otherwise.
    var tagQuote: Char? = null
    var insideTag = false
    for (index in source.indices) {
        val character = source[index]
        val quote = tagQuote
        if (quote != null) {
            when (character) {
                quote -> {
                    out.append(character)
                    tagQuote = null
                }
                '<' -> out.append("&lt;")
                // Keep entity references; escape any other ampersand.
                '&' -> {
                    // The semicolon must sit 2 to 32 characters ahead, so the entity body is 1 to
                    // 31 characters long. For example, &amp; gives the body "amp".
                    val semicolon = source.indexOf(';', index + 1)
                        .takeIf { it in (index + 2)..minOf(index + 32, source.lastIndex) }
                    val body = semicolon?.let { source.substring(index + 1, it) }
                    // Decimal (&#38;), hex (&#x26;) and named references are kept as they are.
                    val declaredXmlEntity = body?.matches(Regex("#[0-9]+|#x[0-9A-Fa-f]+|[A-Za-z_:][A-Za-z0-9_.:-]*")) == true
                    if (declaredXmlEntity) out.append(character) else out.append("&amp;")
                }
                else -> out.append(character)
            }
        } else {
            when {
                // Quotes only open inside a tag, so apostrophes in text content are left alone.
                insideTag && (character == '"' || character == '\'') -> tagQuote = character
                character == '<' -> insideTag = true
                character == '>' -> insideTag = false
            }
            out.append(character)
        }
    }
    return out.toString()
}

/**
 * The match is case-insensitive and the value stops at a quote, whitespace, comma, semicolon or
 * brace. For example, session_id=abc123 becomes session_id=<redacted>.
 */
internal fun redactRuntimeLog(message: String): String = message.replace(
    Regex("""(?i)(NewgroundsAPI_(?:SessionID|SandboxID)|ngio_session_id|session(?:_id|id)?|sandbox(?:_id|id)?|cookie|authorization)(["']?\s*[=:]\s*["']?)[^"'\s,;}]+"""),
    "$1$2<redacted>",
)
