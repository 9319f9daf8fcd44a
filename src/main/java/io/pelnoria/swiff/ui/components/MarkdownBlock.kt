/*
 * Lists the block kinds of parsed markdown, each holding its own text, with list items adding
 * indent depth.
 */
package io.pelnoria.swiff.ui.components

internal sealed interface MarkdownBlock {
    data class Heading(val level: Int, val text: String) : MarkdownBlock
    data class Paragraph(val text: String) : MarkdownBlock
    data class BulletItem(val text: String, val indent: Int) : MarkdownBlock
    data class NumberedItem(val number: Int, val text: String, val indent: Int) : MarkdownBlock
    data class Quote(val text: String) : MarkdownBlock
    data class CodeBlock(val code: String) : MarkdownBlock
    /**
     * Rule carries no data, so it is a single object.
     */
    data object Rule : MarkdownBlock
}
