/*
 * Consults the previous comparator first and, only when it ties, orders pairs by the score's
 * titlePosition ascending; for example, position 0 sorts before position 3.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.domain.CatalogSearchScore

internal class SearchTitlePositionComparator(
    private val previous: Comparator<Pair<GameEntity, CatalogSearchScore>>
) : Comparator<Pair<GameEntity, CatalogSearchScore>> {
    override fun compare(
        left: Pair<GameEntity, CatalogSearchScore>,
        right: Pair<GameEntity, CatalogSearchScore>
    ): Int {
        val rankCompare = previous.compare(left, right)
        if (rankCompare != 0) return rankCompare
        return compareValues(left.second.titlePosition, right.second.titlePosition)
    }
}
