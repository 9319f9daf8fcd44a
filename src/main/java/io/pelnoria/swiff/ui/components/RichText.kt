/*
 * Renders a Markdown-like subset as Compose UI, and separately reduces the same syntax to plain
 * text. RichText parses its text into a list of MarkdownBlock values, caches that list per text,
 * and draws each block in a Column with even spacing. Every block except code is turned into an
 * AnnotatedString by parseInline and appendInline, which apply emphasis, strikethrough, code-span
 * and link styles using theme colours that RichText resolves and passes down. markdownPlainText
 * does not use the block parser; it applies its own chain of regex replacements.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified

private val HeadingRegex = Regex("""^#{1,6}\s*""")
/**
 * Matches only a whole trimmed line of three or more of one character, such as "---" or "*****";
 * "-*-" and "- - -" do not match.
 */
private val RuleRegex = Regex("""^(-{3,}|\*{3,}|_{3,})$""")
/**
 * Whitespace must follow the marker, so lines that start with "**bold**" or "*word*" are not read
 * as list items.
 */
private val BulletRegex = Regex("""^[-*+]\s+""")
/**
 * Group 1 holds the digits, and both "3." and "3)" match.
 */
private val NumberedRegex = Regex("""^(\d+)[.)]\s+""")

/**
 * Makes one pass over the lines, and the first matching branch classifies each trimmed line. Plain
 * lines build up into one paragraph, joined with "\n". A blank line, any block line or the end of
 * input ends that paragraph.
 */
private fun parseMarkdownBlocks(text: String): List<MarkdownBlock> {
    // Code block lines are kept untrimmed, so CRLF is normalised first to keep "\r" off their
    // ends.
    val lines = text.replace("\r\n", "\n").split("\n")
    val blocks = mutableListOf<MarkdownBlock>()
    val paragraphLines = mutableListOf<String>()

    fun flushParagraph() {
        if (paragraphLines.isNotEmpty()) {
            blocks.add(MarkdownBlock.Paragraph(paragraphLines.joinToString("\n")))
            paragraphLines.clear()
        }
    }

    var i = 0
    while (i < lines.size) {
        val rawLine = lines[i]
        val line = rawLine.trim()

        when {
            line.isEmpty() -> flushParagraph()

            // Any text after the opening fence, such as a language name, is dropped. Inner lines
            // keep their indentation. Without a closing fence the block runs to the end of the
            // input.
            line.startsWith("```") -> {
                flushParagraph()
                val code = mutableListOf<String>()
                i++
                while (i < lines.size && !lines[i].trim().startsWith("```")) {
                    code.add(lines[i])
                    i++
                }
                // Here i points at the closing fence or past the end, and the shared increment at
                // the bottom of the loop steps over it.
                blocks.add(MarkdownBlock.CodeBlock(code.joinToString("\n")))
            }

            // The test runs on the trimmed line, so an indented rule still counts.
            RuleRegex.matches(line) -> {
                flushParagraph()
                blocks.add(MarkdownBlock.Rule)
            }

            line.startsWith("#") -> {
                flushParagraph()
                // "### Title" gives level 3 with text "Title". "#Tag" gives level 1 with text
                // "Tag", because no space is required. "########x" gives level 6 with text "##x".
                val level = line.takeWhile { it == '#' }.length.coerceIn(1, 6)
                blocks.add(MarkdownBlock.Heading(level, line.removePrefix("#".repeat(level)).trim()))
            }

            line.startsWith(">") -> {
                flushParagraph()
                // Only one '>' is removed, so ">> nested" yields "> nested". Each quoted line
                // becomes its own Quote block.
                blocks.add(MarkdownBlock.Quote(line.removePrefix(">").trim()))
            }

            BulletRegex.containsMatchIn(line) -> {
                flushParagraph()
                // Two leading spaces make one indent level.
                val indent = (rawLine.length - rawLine.trimStart().length) / 2
                // The marker and its whitespace come off the trimmed line, so "    - item" gives
                // the text "item" with indent 2.
                blocks.add(MarkdownBlock.BulletItem(BulletRegex.replaceFirst(line, ""), indent))
            }

            NumberedRegex.containsMatchIn(line) -> {
                flushParagraph()
                // find cannot return null here, because containsMatchIn just matched the same
                // line.
                val match = NumberedRegex.find(line)!!
                val indent = (rawLine.length - rawLine.trimStart().length) / 2
                // Digits too large for an Int fall back to 1. Numbers are shown as written, with
                // no renumbering.
                val number = match.groupValues[1].toIntOrNull() ?: 1
                // Removing the matched range turns "12) foo" into "foo".
                blocks.add(MarkdownBlock.NumberedItem(number, line.removeRange(match.range), indent))
            }

            else -> paragraphLines.add(line)
        }
        i++
    }
    // Emits a trailing paragraph that has no blank line after it.
    flushParagraph()
    return blocks
}

@Composable
fun RichText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    color: Color = Color.Unspecified,
    textAlign: TextAlign? = null,
    spacing: Dp = 8.dp
) {
    // The text is parsed again only when it changes; changes to style or theme reuse the cached
    // blocks.
    val blocks = remember(text) { parseMarkdownBlocks(text) }
    // An explicit color wins, then the style's color, then the ambient content color.
    val baseColor = when {
        color != Color.Unspecified -> color
        style.color != Color.Unspecified -> style.color
        else -> LocalContentColor.current
    }
    // These theme colours are passed to parseInline for links and code spans, and are also used
    // for code blocks and quote backgrounds.
    val linkColor = MaterialTheme.colorScheme.primary
    val codeColor = MaterialTheme.colorScheme.onSurfaceVariant
    val codeBackground = MaterialTheme.colorScheme.surfaceVariant

    // spacedBy puts the spacing only between blocks, not before the first block or after the last.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(spacing)
    ) {
        blocks.forEach { block ->
            when (block) {
                is MarkdownBlock.Heading -> {
                    // Scales the base size by level and adds bold. For example, 16sp at level 2
                    // becomes 21.6sp, and levels 4 to 6 all use 1.1. An unspecified size is left
                    // unspecified.
                    Text(
                        text = parseInline(block.text, linkColor, codeColor, codeBackground),
                        color = baseColor,
                        textAlign = textAlign,
                        style = style.copy(
                            fontSize = if (style.fontSize.isSpecified) style.fontSize * when (block.level) {
                                1 -> 1.5f
                                2 -> 1.35f
                                3 -> 1.2f
                                else -> 1.1f
                            } else style.fontSize,
                            fontWeight = FontWeight.Bold
                        )
                    )
                }

                is MarkdownBlock.Paragraph -> {
                    if (block.text.isNotBlank()) {
                        Text(
                            text = parseInline(block.text, linkColor, codeColor, codeBackground),
                            color = baseColor,
                            textAlign = textAlign,
                            style = style
                        )
                    }
                }

                is MarkdownBlock.BulletItem -> {
                    // Each indent level adds 16dp, so indent 2 starts at 32dp. textAlign is not
                    // applied to list items.
                    Row(
                        modifier = Modifier.padding(start = (block.indent * 16).dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Text("•  ", color = baseColor, style = style)
                        Text(
                            text = parseInline(block.text, linkColor, codeColor, codeBackground),
                            color = baseColor,
                            style = style
                        )
                    }
                }

                is MarkdownBlock.NumberedItem -> {
                    Row(
                        modifier = Modifier.padding(start = (block.indent * 16).dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The marker repeats the number parsed from the source line.
                        Text("${block.number}.  ", color = baseColor, style = style)
                        Text(
                            text = parseInline(block.text, linkColor, codeColor, codeBackground),
                            color = baseColor,
                            style = style
                        )
                    }
                }

                is MarkdownBlock.Quote -> {
                    // Quotes get surfaceVariant at 40% alpha behind italic text, with no alignment
                    // override.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(4.dp))
                            .background(codeBackground.copy(alpha = 0.4f))
                            .padding(horizontal = 10.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = parseInline(block.text, linkColor, codeColor, codeBackground),
                            color = baseColor,
                            style = style.copy(fontStyle = FontStyle.Italic)
                        )
                    }
                }

                is MarkdownBlock.CodeBlock -> {
                    // Code is shown raw, with no inline parsing, in monospace at 0.9 times the
                    // base size when a size is set.
                    Text(
                        text = block.code,
                        color = codeColor,
                        style = style.copy(
                            fontFamily = FontFamily.Monospace,
                            fontSize = if (style.fontSize.isSpecified) style.fontSize * 0.9f else style.fontSize
                        ),
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .background(codeBackground)
                            .padding(10.dp)
                    )
                }

                // Rule is matched by equality rather than with `is`, because it is used as a
                // single value.
                MarkdownBlock.Rule -> HorizontalDivider()
            }
        }
    }
}

// Appends inline Markdown (emphasis, strikethrough, code spans, links) with the matching styles.
private fun appendInline(
    text: String,
    builder: AnnotatedString.Builder,
    linkColor: Color,
    codeColor: Color,
    codeBackground: Color
) {
    // Scans left to right. Each opener looks for its closing delimiter with indexOf, starting just
    // after it. If one is found, the enclosed text is appended recursively under the style. If
    // not, only the opener's first character is emitted, and scanning goes on from the next
    // character.
    val length = text.length
    var i = 0
    while (i < length) {
        val c = text[i]
        // A backslash emits the next character literally. A backslash at the very end falls
        // through and is appended itself.
        if (c == '\\' && i + 1 < length) {
            builder.append(text[i + 1])
            i += 2
            continue
        }
        // Triple markers are tested before double and single ones, so "***x***" becomes bold
        // italic instead of bold text with stray stars.
        if (text.startsWith("***", i)) {
            val start = i + 3
            val end = text.indexOf("***", start)
            if (end != -1) {
                builder.withStyle(SpanStyle(fontWeight = FontWeight.Bold, fontStyle = FontStyle.Italic)) {
                    appendInline(text.substring(start, end), builder, linkColor, codeColor, codeBackground)
                }
                i = end + 3
                continue
            }
            // With no closing "***", one '*' is emitted, and the next pass tries "**" at the
            // following position.
            builder.append(c)
        } else if (text.startsWith("**", i) || text.startsWith("__", i)) {
            val start = i + 2
            // The closer must match the opener, so "**a__" is not closed.
            val end = text.indexOf(text.substring(i, start), start)
            if (end != -1) {
                builder.withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    appendInline(text.substring(start, end), builder, linkColor, codeColor, codeBackground)
                }
                i = end + 2
                continue
            }
            // For an unclosed "**a", one '*' is emitted, and the next character then tries
            // single-star italic.
            builder.append(c)
        } else if (text.startsWith("~~", i)) {
            val start = i + 2
            val end = text.indexOf("~~", start)
            if (end != -1) {
                builder.withStyle(SpanStyle(textDecoration = TextDecoration.LineThrough)) {
                    appendInline(text.substring(start, end), builder, linkColor, codeColor, codeBackground)
                }
                i = end + 2
                continue
            }
            builder.append(c)
        } else if (c == '`') {
            val start = i + 1
            // Code-span content is not recursed, so markers inside it stay literal.
            val end = text.indexOf('`', start)
            if (end == -1) {
                builder.append(c)
                i = start
                continue
            }
            builder.withStyle(
                SpanStyle(color = codeColor, fontFamily = FontFamily.Monospace, background = codeBackground)
            ) {
                append(text.substring(start, end))
            }
            i = end + 1
            continue
        } else if (c == '*' || c == '_') {
            val start = i + 1
            val end = text.indexOf(c, start)
            // An empty pair or an unclosed marker emits the character as literal text.
            if (end == -1 || end == start) {
                builder.append(c)
                i = start
                continue
            }
            builder.withStyle(SpanStyle(fontStyle = FontStyle.Italic)) {
                appendInline(text.substring(start, end), builder, linkColor, codeColor, codeBackground)
            }
            // There is no continue here; the increment at the bottom steps past the closing
            // delimiter.
            i = end
        } else if (c == '[') {
            val start = i + 1
            val labelEnd = text.indexOf(']', start)
            // A link needs "(" right after "]"; otherwise the bracket is treated as text.
            val hasUrl = labelEnd != -1 && labelEnd + 1 < length && text[labelEnd + 1] == '('
            val urlEnd = if (hasUrl) text.indexOf(')', labelEnd + 2) else -1
            if (hasUrl && urlEnd != -1) {
                val label = text.substring(start, labelEnd)
                val url = text.substring(labelEnd + 2, urlEnd)
                // Recording the start lets the link annotation cover exactly the label text, after
                // that text has been styled.
                val linkStart = builder.length
                appendInline(label, builder, linkColor, codeColor, codeBackground)
                // The URL is the raw text between the parentheses, styled in linkColor with an
                // underline.
                builder.addLink(
                    LinkAnnotation.Url(
                        url,
                        TextLinkStyles(SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline))
                    ),
                    linkStart,
                    builder.length
                )
                i = urlEnd + 1
                continue
            }
            // An unmatched '[' is kept, and scanning resumes just after it, so the following text
            // is still parsed.
            builder.append(c)
            i = start
            continue
        } else {
            builder.append(c)
        }
        i++
    }
}

private fun parseInline(text: String, linkColor: Color, codeColor: Color, codeBackground: Color): AnnotatedString {
    // Each call uses a fresh builder, so styles never carry over between blocks.
    val builder = AnnotatedString.Builder()
    appendInline(text, builder, linkColor, codeColor, codeBackground)
    return builder.toAnnotatedString()
}

// Strips Markdown syntax and returns the plain text.
fun markdownPlainText(text: String): String {
    // Order matters. Fenced code goes first so that single-backtick spans cannot split the fences,
    // links go before emphasis, and triple markers go before double and single ones. The
    // lookarounds on single emphasis keep word-internal markers, so "snake_case_name" is
    // unchanged. Rule lines have no text between their markers, so they pass through the emphasis
    // patterns and are blanked last.
    return text
        .replace(Regex("""```[\s\S]*?```""")) { it.value.trim('`') }
        .replace(Regex("""`([^`]+)`"""), "$1")
        .replace(Regex("""\[([^]]+)]\(([^)]+)\)"""), "$1")
        .replace(Regex("""(\*\*\*|___)(.+?)\1"""), "$2")
        .replace(Regex("""(\*\*|__)(.+?)\1"""), "$2")
        .replace(Regex("""(?<![\w*])(\*|_)([^*_]+?)\1(?!\w)"""), "$2")
        .replace(Regex("""~~(.+?)~~"""), "$1")
        .replace(Regex("""(?m)^#{1,6}\s*"""), "")
        .replace(Regex("""(?m)^>\s?"""), "")
        .replace(Regex("""(?m)^[-*+]\s+"""), "")
        .replace(Regex("""(?m)^\d+[.)]\s+"""), "")
        .replace(Regex("""(?m)^(-{3,}|\*{3,}|_{3,})$"""), "")
        .trim()
}
