/*
 * Gives lazy-list content types by index, applying contentType to items[index].
 */
package io.pelnoria.swiff.ui.screens

class MetadataTagContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
