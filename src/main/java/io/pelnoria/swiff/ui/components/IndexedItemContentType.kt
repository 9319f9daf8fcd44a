package io.pelnoria.swiff.ui.components

// Content type for the dialog's itemsIndexed: always null; the item is still read.
internal class IndexedItemContentType(
    private val items: List<String>,
) : (Int) -> Any? {
    /**
     * Reading items[index] makes an out-of-range index throw, as in IndexedItemKey.
     */
    override fun invoke(index: Int): Any? = null.also { items[index] }
}
