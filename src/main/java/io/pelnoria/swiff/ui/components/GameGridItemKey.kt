package io.pelnoria.swiff.ui.components

/** Key of a grid item, computed from its index and entry. */
internal class GameGridItemKey(
    private val key: (Int, GameGridEntry) -> Any,
    private val items: List<GameGridEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Throws for an index outside items, as List indexing does.
        return key(index, items[index])
    }
}
