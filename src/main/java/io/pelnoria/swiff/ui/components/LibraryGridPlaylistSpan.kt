/*
 * Wraps a span function taking the item so a lazy grid can call it with only scope and index.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class LibraryGridPlaylistSpan(
    private val span: (LazyGridItemSpanScope, Int, Any?) -> GridItemSpan,
    private val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The item is looked up here, so i must lie within items.
     */
    override fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan = span(scope, i, items[i])
}
