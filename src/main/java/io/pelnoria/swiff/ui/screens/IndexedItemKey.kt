/*
 * Supplies lazy list keys by passing each index and its item to key.
 */
package io.pelnoria.swiff.ui.screens

class IndexedItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any = key(index, items[index])
}
