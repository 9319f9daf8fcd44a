package io.pelnoria.swiff.ui.screens

/** Maps a grid index of [ElementIconDialog] to the key of the item at that index. */
internal class ElementIconDialogItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * The index must lie within items, or items[index] throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
