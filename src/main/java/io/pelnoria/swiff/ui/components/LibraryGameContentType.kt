/*
 * Returns null as the content type for every game index, after reading that index from the list.
 */
package io.pelnoria.swiff.ui.components

import io.pelnoria.swiff.data.local.entity.GameEntity

class LibraryGameContentType(
    private val items: List<GameEntity>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The read has no value to use, but an index outside items throws here instead of quietly
        // yielding null.
        items[index]
        return null
    }
}
