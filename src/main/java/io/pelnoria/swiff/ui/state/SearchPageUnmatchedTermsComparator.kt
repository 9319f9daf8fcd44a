/*
 * Wraps another comparator and settles only its ties, by the score's count of unmatched title
 * terms, ascending.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.domain.CatalogSearchScore
import java.util.Comparator

/**
 * Adds unmatched title term count as a tie-breaker.
 */
internal class SearchPageUnmatchedTermsComparator<T>(
    private val comparator: Comparator<T>,
) : Comparator<T> {
    override fun compare(
        a: T,
        b: T,
    ): Int {
        val base = comparator.compare(a, b)

        // The base result decides whenever it is nonzero; on a tie, counts 3 and 1 give a positive
        // result, placing b before a.
        return if (base != 0) {
            base
        } else {
            compareValues(
                (a as (Pair<GameEntity, CatalogSearchScore>)).second.unmatchedTitleTerms,
                (b as (Pair<GameEntity, CatalogSearchScore>)).second.unmatchedTitleTerms,
            )
        }
    }
}
