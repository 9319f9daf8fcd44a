package io.pelnoria.swiff.ui.components

/**
 * Long-click callback that reports the key of a LibraryGrid item.
 */
internal class LongClickAction9_1_4_2_1(private val onLongClick: (String) -> Unit, private val key: String) : () -> Unit {
    /**
     * Every long click reports the key captured at construction.
     */
    override fun invoke() = onLongClick(key)
}
