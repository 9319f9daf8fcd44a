/*
 * Turns an index into a lazy-list key by passing items[index] to key.
 */
package io.pelnoria.swiff.ui.screens

class TagsPanelKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
