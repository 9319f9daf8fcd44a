/*
 * Turns an (index, playlist) key function into a lookup by index over a fixed playlist list.
 */
package io.pelnoria.swiff.ui.components

import io.pelnoria.swiff.data.local.entity.PlaylistEntity

class LibraryPlaylistKey(
    private val key: (Int, PlaylistEntity) -> Any,
    private val items: List<PlaylistEntity>,
) : (Int) -> Any {
    /**
     * An out-of-range index throws from the list read before key is called.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
