/*
 * Adapts a per-item key function so it takes a list index instead.
 */
package io.pelnoria.swiff.ui.screens

private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws from List.get.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
