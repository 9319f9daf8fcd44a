/*
 * Adapts a per-item content-type function into a lookup by index into items.
 */
package io.pelnoria.swiff.ui.screens

private class LazyItemContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
