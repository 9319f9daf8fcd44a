/*
 * Breaks ties left by the previous comparator using unmatchedTitleTerms ascending, so when the
 * earlier keys match, a pair with 0 unmatched terms sorts before one with 2.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.domain.CatalogSearchScore

internal class SearchUnmatchedTermsComparator(
    private val previous: Comparator<Pair<GameEntity, CatalogSearchScore>>
) : Comparator<Pair<GameEntity, CatalogSearchScore>> {
    override fun compare(
        left: Pair<GameEntity, CatalogSearchScore>,
        right: Pair<GameEntity, CatalogSearchScore>
    ): Int {
        val rankCompare = previous.compare(left, right)
        if (rankCompare != 0) return rankCompare
        return compareValues(
            left.second.unmatchedTitleTerms,
            right.second.unmatchedTitleTerms
        )
    }
}
