/*
 * Supplies a content type per index that is always null, after reading items[i].
 */
package io.pelnoria.swiff.ui.components

class LibraryGridPlaylistContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    // Items have no content type
    override fun invoke(i: Int): Any? = items[i].let { null }
}
