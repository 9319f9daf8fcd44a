package io.pelnoria.swiff.ui.components

/** Content type: the same (null) for every item; the index is still read from the list. */
class GameGridItemType(private val items: List<Any?>) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        // This read still throws for an index outside the list.
        items[index]
        return null
    }
}
