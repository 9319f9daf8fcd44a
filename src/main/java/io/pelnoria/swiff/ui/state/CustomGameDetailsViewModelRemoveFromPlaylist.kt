package io.pelnoria.swiff.ui.state

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Handles both regular playlists and the special "Liked" pseudo-playlist.
// For "Liked", the game is unliked instead of being removed from a playlist.
internal suspend fun CustomGameDetailsViewModel.removeFromPlaylistBlock(curPlaylistId: String, onComplete: (Boolean, String) -> Unit) {
    val result = if (curPlaylistId == "00000000-0000-0000-0000-000000000001") {
        // Unlike this game.
        runCatching { container.likeRepository.setLiked(gameId, false) }
    } else {
        // Like the runCatching branch, this returns a Result, so both branches feed the same
        // success check.
        container.playlistRepository.removeGames(curPlaylistId, setOf(gameId))
    }
    
    withContext(Dispatchers.Main) {
        // The callback runs on Main, and success or a failure without a message passes an empty
        // string.
        onComplete(result.isSuccess, result.exceptionOrNull()?.message ?: "")
    }
}
