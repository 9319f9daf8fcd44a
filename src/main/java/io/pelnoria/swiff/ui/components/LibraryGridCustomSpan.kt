/*
 * Turns a span function that needs the item into the index-only span callback a lazy grid expects,
 * reading items[i] itself.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class LibraryGridCustomSpan(
    private val span: (LazyGridItemSpanScope, Int, Any?) -> GridItemSpan,
    private val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * An out-of-range index throws before span runs.
     */
    override fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan = span(scope, i, items[i])
}
