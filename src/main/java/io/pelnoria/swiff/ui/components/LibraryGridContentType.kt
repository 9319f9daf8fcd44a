package io.pelnoria.swiff.ui.components

/**
 * Returns null for every in-range index, and an out-of-range index throws.
 */
class LibraryGridContentType(private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The lookup only checks the index bounds; items have no content type.
        items[index]
        return null
    }
}
