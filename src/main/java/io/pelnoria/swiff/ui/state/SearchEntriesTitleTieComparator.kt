/*
 * Wraps another comparator and settles its ties by the title the view model resolves for each
 * pair's first element, compared case-insensitively.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.ui.components.GameGridEntry
import java.util.Comparator
import java.util.Locale

/**
 * Adds alphabetical title order as a tie-breaker.
 */
internal class SearchEntriesTitleTieComparator<T>(
    private val comparator: Comparator<T>,
    private val model: MainViewModel,
) : Comparator<T> {
    override fun compare(
        a: T,
        b: T,
    ): Int {
        val base = comparator.compare(a, b)

        return if (base != 0) {
            base
        } else {
            // Only first is cast here, so this step does not check the pair's second. Locale.ROOT
            // lowercasing keeps "Zelda" after "apple" on every device.
            compareValues(
                model.entryTitle((a as Pair<*, *>).first as GameGridEntry).lowercase(Locale.ROOT),
                model.entryTitle((b as Pair<*, *>).first as GameGridEntry).lowercase(Locale.ROOT),
            )
        }
    }
}
