/*
 * Removes the model's game from a playlist, then passes success and any error message to
 * onComplete on the main dispatcher.
 */
package io.pelnoria.swiff.ui.state

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun removeFromPlaylistAndNotify(
    playlistId: String,
    model: GameDetailsViewModel,
    onComplete: (Boolean, String?) -> Unit,
) {
    // This playlist id is backed by the like repository instead of the playlist repository.
    val result = if (playlistId == "00000000-0000-0000-0000-000000000001") {
        // runCatching wraps setLiked so this branch also produces a Result and reports failures
        // the same way as removeGames.
        runCatching {
            model.container.likeRepository.setLiked(model.gameId, false)
            Unit
        }
    } else {
        model.container.playlistRepository.removeGames(playlistId, setOf(model.gameId))
    }
    withContext(Dispatchers.Main) {
        onComplete(result.isSuccess, result.exceptionOrNull()?.message)
    }
}
