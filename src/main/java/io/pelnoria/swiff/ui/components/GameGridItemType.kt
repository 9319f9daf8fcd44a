package io.pelnoria.swiff.ui.components

/** Content type of a grid item; all items share the default (null) type. */
internal class GameGridItemType(
    private val items: List<GameGridEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Bounds-checks index, even though every in-range index yields null.
        items[index]
        return null
    }
}
