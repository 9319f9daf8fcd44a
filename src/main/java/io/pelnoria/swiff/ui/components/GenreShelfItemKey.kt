/*
 * Turns an index into a key by passing the index and its tag string to key.
 */
package io.pelnoria.swiff.ui.components

class GenreShelfItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
