/*
 * Orders game and score pairs by ascending score rank, so a lower rank sorts first; equal ranks
 * compare as 0, with no tie-breaker of its own.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.domain.CatalogSearchScore

internal class SearchRankComparator : Comparator<Pair<GameEntity, CatalogSearchScore>> {
    override fun compare(
        left: Pair<GameEntity, CatalogSearchScore>,
        right: Pair<GameEntity, CatalogSearchScore>
    ): Int {
        return compareValues(left.second.rank, right.second.rank)
    }
}
