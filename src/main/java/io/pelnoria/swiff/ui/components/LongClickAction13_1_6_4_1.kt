package io.pelnoria.swiff.ui.components

/**
 * Long-click callback that reports the key of a LibraryGrid item.
 */
internal class LongClickAction13_1_6_4_1(private val onLongClick: (String) -> Unit, private val key: String) : () -> Unit {
    /**
     * Every long click reports the key this instance was constructed with.
     */
    override fun invoke() = onLongClick(key)
}
