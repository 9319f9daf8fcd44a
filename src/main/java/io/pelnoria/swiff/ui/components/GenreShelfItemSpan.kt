/*
 * Adapts a span function that needs the tag string into the index-only span lambda that a lazy
 * grid expects. It looks up the tag in items at each index.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class GenreShelfItemSpan(
    private val span: (LazyGridItemSpanScope, Int, String) -> GridItemSpan,
    private val items: List<String>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = span(scope, index, items[index])
}
