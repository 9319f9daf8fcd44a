/*
 * Maps a list index to the key the wrapped function gives for that item; an out-of-range index
 * throws.
 */
package io.pelnoria.swiff.ui.screens

internal class ItemKeyAccessor2(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
