/*
 * Turns a key function that takes an index and a game into an index-only key lookup over items.
 */
package io.pelnoria.swiff.ui.components

import io.pelnoria.swiff.data.local.entity.GameEntity

class GameShelfItemKey(
    private val key: (Int, GameEntity) -> Any,
    private val items: List<GameEntity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
