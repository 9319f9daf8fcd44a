package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Span of a grid item, computed from its index and entry. */
internal class GameGridItemSpan(
    private val span: (LazyGridItemSpanScope, Int, GameGridEntry) -> GridItemSpan,
    private val items: List<GameGridEntry>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan {
        // The entry at index is passed along so the span can depend on the entry itself, not only its
        // position.
        return span(scope, index, items[index])
    }
}
