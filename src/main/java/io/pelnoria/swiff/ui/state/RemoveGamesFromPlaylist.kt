/*
 * Removes games from a playlist on the caller's coroutine, then reports the outcome on the main
 * dispatcher.
 */
package io.pelnoria.swiff.ui.state

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RemoveGamesFromPlaylist(
    private val playlistId: String,
    private val model: MainViewModel,
    private val gameIds: Set<String>,
    private val onComplete: (Boolean, String?) -> Unit,
) {
    suspend operator fun invoke() {
        // This playlist id is backed by the like repository rather than the playlist repository
        val result = if (playlistId == "00000000-0000-0000-0000-000000000001") {
            // Each game is unliked in turn, so a failure stops the loop and leaves earlier games
            // already unliked.
            runCatching {
                gameIds.forEach { model.container.likeRepository.setLiked(it, false) }
            }
        } else {
            model.container.playlistRepository.removeGames(playlistId, gameIds)
        }
        // Both branches produce a Result<Unit>, so the callback is handed the same shape either
        // way.
        withContext(Dispatchers.Main) {
            RemoveGamesCompletion(onComplete, result).invoke()
        }
    }
}
