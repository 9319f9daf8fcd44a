package io.pelnoria.swiff.ui.components

/**
 * Long-click callback that reports the key of a LibraryGrid item.
 */
internal class LongClickAction13_1_4_5_1(private val onLongClick: (String) -> Unit, private val key: String) : () -> Unit {
    /**
     * Reports the bound key on every long click, regardless of selection mode.
     */
    override fun invoke() = onLongClick(key)
}
