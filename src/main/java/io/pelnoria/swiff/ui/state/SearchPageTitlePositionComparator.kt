/*
 * Wraps another comparator and settles only its ties, by the score's title match position,
 * ascending.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.domain.CatalogSearchScore
import java.util.Comparator

/**
 * Adds title match position as a tie-breaker.
 */
internal class SearchPageTitlePositionComparator<T>(
    private val comparator: Comparator<T>,
) : Comparator<T> {
    override fun compare(
        a: T,
        b: T,
    ): Int {
        val base = comparator.compare(a, b)

        // Any nonzero base result is returned unchanged; on a tie, positions 1 and 4 put a first.
        // Both elements must be game-score pairs for the casts to succeed.
        return if (base != 0) {
            base
        } else {
            compareValues(
                (a as (Pair<GameEntity, CatalogSearchScore>)).second.titlePosition,
                (b as (Pair<GameEntity, CatalogSearchScore>)).second.titlePosition,
            )
        }
    }
}
