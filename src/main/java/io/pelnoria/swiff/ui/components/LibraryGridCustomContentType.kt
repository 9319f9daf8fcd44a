/*
 * Gives the grid a per-index content type, still reading items[i] but always returning null.
 */
package io.pelnoria.swiff.ui.components

class LibraryGridCustomContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    // Items have no content type
    override fun invoke(i: Int): Any? = items[i].let { null }
}
