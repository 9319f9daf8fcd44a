package io.pelnoria.swiff.ui.screens

/**
 * Maps a list index of [ElementOptions] to the key produced from that index and the
 * item at it.
 */
internal class ElementOptionsItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Both index and item reach the key callback, so keys may depend on position.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
