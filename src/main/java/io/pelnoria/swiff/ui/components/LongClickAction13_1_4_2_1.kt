package io.pelnoria.swiff.ui.components

/**
 * Long-click callback that reports the key of a LibraryGrid item.
 */
internal class LongClickAction13_1_4_2_1(private val onLongClick: (String) -> Unit, private val key: String) : () -> Unit {
    /**
     * Each call reports the key bound when this item's callback was created.
     */
    override fun invoke() = onLongClick(key)
}
