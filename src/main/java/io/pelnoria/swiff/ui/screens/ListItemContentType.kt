/*
 * Maps a row index to its item's content type through contentType.
 */
package io.pelnoria.swiff.ui.screens

class ListItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
