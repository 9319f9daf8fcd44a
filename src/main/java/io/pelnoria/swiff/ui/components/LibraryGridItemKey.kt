/*
 * Turns an index into the caller's key for the game at that position in items.
 */
package io.pelnoria.swiff.ui.components

import io.pelnoria.swiff.data.local.entity.GameEntity

internal class LibraryGridItemKey(
    private val key: (Int, GameEntity) -> Any,
    private val items: List<GameEntity>,
) : (Int) -> Any {
    /**
     * An index outside items throws before key is ever called.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
