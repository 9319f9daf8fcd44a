/*
 * Adapts a per-item key function into a lookup by index into items.
 */
package io.pelnoria.swiff.ui.screens

private class LazyItemKeyLookup(
    private val key: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = key(items[idx])
}
