/*
 * Sorts pairs of a grid entry and its search score by the score's rank, ascending; every element
 * must be such a pair, because each is cast before its rank is read.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.domain.CatalogSearchScore
import io.pelnoria.swiff.ui.components.GameGridEntry
import java.util.Comparator

/**
 * Orders scored entry pairs by catalog rank.
 */
internal class SearchEntriesRankComparator<T>() : Comparator<T> {
    override fun compare(
        a: T,
        b: T,
    ) = compareValues(
        (a as (Pair<GameGridEntry, CatalogSearchScore>)).second.rank,
        (b as (Pair<GameGridEntry, CatalogSearchScore>)).second.rank,
    )
}
