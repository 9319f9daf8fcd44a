/*
 * One page of found games, plus a flag marking the end.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.GameEntity

internal data class SearchPageResult(
    val items: List<GameEntity>,
    val endReached: Boolean
)
