/*
 * Adapts a span function that also needs the game into the two-argument form the grid expects, by
 * looking up the game at the index.
 */
package io.pelnoria.swiff.ui.components

import io.pelnoria.swiff.data.local.entity.GameEntity

internal class LibraryGridItemSpan(
    private val span: (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, Int, GameEntity) -> androidx.compose.foundation.lazy.grid.GridItemSpan,
    private val items: List<GameEntity>,
) : (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, Int) -> androidx.compose.foundation.lazy.grid.GridItemSpan {
    override fun invoke(
        scope: androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope,
        index: Int
    ): androidx.compose.foundation.lazy.grid.GridItemSpan {
        // The index must lie within items, or the list lookup throws.
        return span(scope, index, items[index])
    }
}
