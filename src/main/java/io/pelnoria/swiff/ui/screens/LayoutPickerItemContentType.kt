/*
 * Returns null for every index, so all list rows share one content type.
 */
package io.pelnoria.swiff.ui.screens

private class LayoutPickerItemContentType(
    private val items: List<Pair<String, String>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items.get(index)
        return null
    }
}
