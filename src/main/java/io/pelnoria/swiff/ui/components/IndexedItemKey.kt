package io.pelnoria.swiff.ui.components

// Key function for the dialog's itemsIndexed: passes the index and its item to [key].
internal class IndexedItemKey(
    private val key: (Int, String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    /**
     * An index outside items throws before key is called.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
