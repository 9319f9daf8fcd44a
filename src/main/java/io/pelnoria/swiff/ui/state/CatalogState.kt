/*
 * Holds the catalog's loaded games together with loading, end-reached and source-offset values,
 * which default to empty, false, false and zero.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.GameEntity

data class CatalogState(
    val items: List<GameEntity> = emptyList(),
    val loading: Boolean = false,
    val endReached: Boolean = false,
    val sourceOffset: Int = 0,
)
