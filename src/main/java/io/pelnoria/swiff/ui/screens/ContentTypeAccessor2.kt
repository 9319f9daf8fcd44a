/*
 * Maps a list index to whatever content type the wrapped function gives for the item at that
 * index; an out-of-range index throws.
 */
package io.pelnoria.swiff.ui.screens

internal class ContentTypeAccessor2(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
