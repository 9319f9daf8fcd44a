/*
 * Deletes each distinct game's downloaded files off the main thread, then reports success or the
 * failure message through the callback.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.GameEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteDownloadedGames(
    onComplete: (Boolean, String?) -> Unit,
    games: List<GameEntity>,
    model: MainViewModel,
) {
    val r = withContext(Dispatchers.IO) {
        runCatching {
            for (gameId in games.map { it.id }.distinct()) {
                // getOrThrow ends the loop at the first failed delete; games already handled stay
                // deleted.
                model.container.downloadRepository.deleteGameFiles(gameId).getOrThrow()
            }
        }
    }
    onComplete(r.isSuccess, r.exceptionOrNull()?.message)
}
