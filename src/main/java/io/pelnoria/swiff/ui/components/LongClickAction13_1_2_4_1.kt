package io.pelnoria.swiff.ui.components

/**
 * Long-click callback that reports the key of a LibraryGrid item.
 */
internal class LongClickAction13_1_2_4_1(private val onLongClick: (String) -> Unit, private val key: String) : () -> Unit {
    /**
     * The key is fixed at construction, so every long click reports the same item.
     */
    override fun invoke() = onLongClick(key)
}
