/*
 * Pairs the two game lists unchanged, games first, for destructuring by callers.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.GameEntity

internal suspend fun combineLibraryGames(games: List<GameEntity>, otherGames: List<GameEntity>): Pair<List<GameEntity>, List<GameEntity>> = games to otherGames
