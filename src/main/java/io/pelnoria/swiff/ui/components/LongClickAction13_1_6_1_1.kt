package io.pelnoria.swiff.ui.components

/**
 * Long-click callback that reports the key of a LibraryGrid item.
 */
internal class LongClickAction13_1_6_1_1(private val onLongClick: (String) -> Unit, private val key: String) : () -> Unit {
    /**
     * Long clicks always report the key captured for this grid item.
     */
    override fun invoke() = onLongClick(key)
}
