/*
 * Tie-breaker comparator: it defers to the wrapped previous comparator and, only when that returns
 * 0, orders pairs by lowercased title, so 'alpha' sorts before 'Beta'.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.domain.CatalogSearchScore

internal class SearchTitleComparator(
    private val previous: Comparator<Pair<GameEntity, CatalogSearchScore>>
) : Comparator<Pair<GameEntity, CatalogSearchScore>> {
    override fun compare(
        left: Pair<GameEntity, CatalogSearchScore>,
        right: Pair<GameEntity, CatalogSearchScore>
    ): Int {
        val rankCompare = previous.compare(left, right)
        if (rankCompare != 0) return rankCompare
        return compareValues(left.first.title.lowercase(), right.first.title.lowercase())
    }
}
