/*
 * Sorts pairs of a game entity and its search score by the score's rank, ascending. This is a base
 * order that the SearchPage tie-breakers can wrap.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.domain.CatalogSearchScore
import java.util.Comparator

/**
 * Orders scored game pairs by catalog rank.
 */
internal class SearchPageRankComparator<T>() : Comparator<T> {
    override fun compare(
        a: T,
        b: T,
    ) = compareValues(
        (a as (Pair<GameEntity, CatalogSearchScore>)).second.rank,
        (b as (Pair<GameEntity, CatalogSearchScore>)).second.rank,
    )
}
