package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Maps a grid index of [ElementIconDialog] to the span of the item at that index. */
internal class ElementIconDialogItemSpan(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The grid scope passes through unchanged to span; an out-of-range index throws from
     * items[index].
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
