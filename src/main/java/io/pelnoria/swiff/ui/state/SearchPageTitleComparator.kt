/*
 * Wraps another comparator and settles only its ties, by the game entity's own title in
 * alphabetical order.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.GameEntity
import java.util.Comparator
import java.util.Locale

/**
 * Adds alphabetical game title order as a tie-breaker.
 */
internal class SearchPageTitleComparator<T>(
    private val comparator: Comparator<T>,
) : Comparator<T> {
    override fun compare(
        a: T,
        b: T,
    ): Int {
        val base = comparator.compare(a, b)

        return if (base != 0) {
            base
        } else {
            // Lowercasing with Locale.ROOT makes "apple" sort before "Zelda", which a
            // case-sensitive compare would reverse, since 'Z' sorts before 'a'.
            compareValues(
                ((a as Pair<*, *>).first as GameEntity).title.lowercase(Locale.ROOT),
                ((b as Pair<*, *>).first as GameEntity).title.lowercase(Locale.ROOT),
            )
        }
    }
}
