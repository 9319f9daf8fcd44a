package io.pelnoria.swiff.ui.components

import kotlinx.coroutines.flow.FlowCollector

/** Ask for more rows once the visible index comes within 12 of the last row. */
internal class LoadMoreCollector(private val rows: List<GameGridEntry>, private val onLoadMore: (() -> Unit)) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // With 100 rows this fires at index 87 and above, again on every such emission. With an
        // empty list the threshold is -13, so every emitted index fires.
        if (value >= rows.size - 1 - 12) onLoadMore.invoke()
    }
}
