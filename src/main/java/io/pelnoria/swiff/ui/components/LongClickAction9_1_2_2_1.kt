package io.pelnoria.swiff.ui.components

/**
 * Long-click callback that reports the key of a LibraryGrid item.
 */
internal class LongClickAction9_1_2_2_1(private val onLongClick: (String) -> Unit, private val key: String) : () -> Unit {
    /**
     * The long click reports the bound key, not a playlist id.
     */
    override fun invoke() = onLongClick(key)
}
