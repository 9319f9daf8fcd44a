/*
 * Derives each recent-games item key by applying key to the index and its entry.
 */
package io.pelnoria.swiff.ui.components

class RecentGamesItemKey(
    private val key: (Int, GameGridEntry) -> Any,
    private val items: List<GameGridEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
