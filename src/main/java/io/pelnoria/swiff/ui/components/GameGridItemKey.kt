package io.pelnoria.swiff.ui.components

/** Item key: the key lambda applied to the index and the item at that index. */
class GameGridItemKey(private val key: ((Int, Any?) -> Any), private val items: List<Any?>) : Function1<Int, Any?> {
    /**
     * An index outside the list throws before the key lambda runs.
     */
    override operator fun invoke(index: Int) = key.invoke(index, items[index])
}
