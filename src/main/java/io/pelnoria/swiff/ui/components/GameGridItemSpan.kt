package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Span of a grid item, computed from its index and entry. */
internal class GameGridItemSpan(
    private val span: (LazyGridItemSpanScope, Int, GameGridEntry) -> GridItemSpan,
    private val items: List<GameGridEntry>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        p1: LazyGridItemSpanScope,
        p2: Int,
    ): GridItemSpan {
        // The entry at p2 is passed along so the span can depend on the entry itself, not only its
        // position.
        return span(p1, p2, items[p2])
    }
}
