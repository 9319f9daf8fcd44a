/*
 * Maps a filter field name to the matching MainViewModel query for games that share the given
 * value.
 */
package io.pelnoria.swiff.ui

import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.ui.state.MainViewModel

internal suspend fun gamesForFilter(
    field: String,
    mainViewModel: MainViewModel,
    value: String,
): List<GameEntity> {
    // Matching is exact, so unknown or differently cased fields such as "Series" give an empty
    // list.
    return when (field) {
        "series" -> mainViewModel.gamesBySeries(value)
        "developer" -> mainViewModel.gamesByDeveloper(value)
        "publisher" -> mainViewModel.gamesByPublisher(value)
        "playMode" -> mainViewModel.gamesByPlayMode(value)
        else -> emptyList()
    }
}
