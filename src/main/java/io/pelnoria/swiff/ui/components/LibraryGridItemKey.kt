package io.pelnoria.swiff.ui.components

/**
 * Maps an item index to its key by passing the index and the item at that index to the key function.
 */
class LibraryGridItemKey<T : Any>(private val key: (Int, T) -> Any, private val items: List<T>) : (Int) -> Any {
    /**
     * items[index] throws for an index outside the list's bounds.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
