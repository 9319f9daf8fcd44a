/*
 * Consults the previous comparator first and falls back to the score's titleLength only on a tie,
 * so with equal earlier keys a titleLength of 4 sorts before 9.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.domain.CatalogSearchScore

internal class SearchTitleLengthComparator(
    private val previous: Comparator<Pair<GameEntity, CatalogSearchScore>>
) : Comparator<Pair<GameEntity, CatalogSearchScore>> {
    override fun compare(
        left: Pair<GameEntity, CatalogSearchScore>,
        right: Pair<GameEntity, CatalogSearchScore>
    ): Int {
        val prevCompare = previous.compare(left, right)
        if (prevCompare != 0) return prevCompare
        return compareValues(left.second.titleLength, right.second.titleLength)
    }
}
