package io.pelnoria.swiff.ui.components

import kotlinx.coroutines.flow.FlowCollector

/** Ask for more rows once the visible index comes within 12 of the last row. */
internal class LoadMoreCollectorB(private val rows: List<GameGridEntry>, private val onLoadMore: (() -> Unit)) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // With an empty list the threshold is -13, so every emitted index fires.
        if (value >= rows.size - 1 - 12) onLoadMore.invoke()
    }
}
