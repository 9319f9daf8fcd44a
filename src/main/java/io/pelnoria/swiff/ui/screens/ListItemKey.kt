/*
 * Maps a row index to a list key computed from that item alone.
 */
package io.pelnoria.swiff.ui.screens

class ListItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any = key(items[index])
}
