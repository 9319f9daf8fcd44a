/*
 * Sorts by the wrapped comparator first and falls back to case-insensitive title order for equal
 * items.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.GameEntity

import java.util.Comparator

import kotlin.comparisons.compareValues

class MainViewModelFilterGamesThenBy4<T>(
    private val thisThenBy: Comparator<T>
) : Comparator<T> {
    override fun compare(
        o1: T,
        o2: T
    ): Int {
        val compare = thisThenBy.compare(o1, o2)
        if (compare != 0) return compare

        // Both items are cast to GameEntity, so any other element type fails here.
        return compareValues((o1 as GameEntity).title.lowercase(), (o2 as GameEntity).title.lowercase())
    }
}
