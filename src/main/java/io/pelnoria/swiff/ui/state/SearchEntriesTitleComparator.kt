/*
 * Sorts bare grid entries, not scored pairs, by the title the view model resolves for each one,
 * ascending. Lowercasing with Locale.ROOT means letter case and the device locale never change the
 * order.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.ui.components.GameGridEntry
import java.util.Comparator
import java.util.Locale

/**
 * Sorts entries alphabetically by resolved title.
 */
internal class SearchEntriesTitleComparator<T>(
    private val model: MainViewModel,
) : Comparator<T> {
    override fun compare(
        a: T,
        b: T,
    ) = compareValues(
        model.entryTitle(a as GameGridEntry).lowercase(Locale.ROOT),
        model.entryTitle(b as GameGridEntry).lowercase(Locale.ROOT),
    )
}
