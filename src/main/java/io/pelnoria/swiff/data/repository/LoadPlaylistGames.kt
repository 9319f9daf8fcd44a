/*
 * Loads a playlist's games by handing its id list to gamesByIds.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.GameEntity

private suspend fun GameRepository.loadPlaylistGames(ids: List<String>): List<GameEntity> {
    return gamesByIds(ids)
}
