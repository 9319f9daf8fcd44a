package io.pelnoria.swiff.ui.components

/**
 * Long-click callback that reports the key of a LibraryGrid item.
 */
internal class LongClickAction9_1_6_2_1(private val onLongClick: (String) -> Unit, private val key: String) : () -> Unit {
    /**
     * Long clicks report this item's bound key, never the custom game id.
     */
    override fun invoke() = onLongClick(key)
}
