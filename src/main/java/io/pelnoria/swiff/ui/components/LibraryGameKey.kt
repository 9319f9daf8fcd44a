/*
 * Turns an (index, game) key function into a lookup by index over a fixed game list.
 */
package io.pelnoria.swiff.ui.components

import io.pelnoria.swiff.data.local.entity.GameEntity

class LibraryGameKey(
    private val key: (Int, GameEntity) -> Any,
    private val items: List<GameEntity>,
) : (Int) -> Any {
    /**
     * An out-of-range index throws from the list read before key is called.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
