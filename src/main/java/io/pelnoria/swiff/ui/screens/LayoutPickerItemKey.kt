/*
 * Turns an (index, item) key function into an index-only lambda by looking up the item in items.
 */
package io.pelnoria.swiff.ui.screens

private class LayoutPickerItemKey(
    private val key: (Int, Pair<String, String>) -> Any,
    private val items: List<Pair<String, String>>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items.get(index))
    }
}
