/*
 * Adapts a key function over index and item into an index-only lookup.
 */
package io.pelnoria.swiff.ui.components

class LibraryGridCustomKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}
