/*
 * Deletes a game and reports the outcome to onComplete as a success flag plus the failure message,
 * if any. Non-custom games only have their files deleted through the download repository, while
 * custom games are removed through the custom game repository.
 */
package io.pelnoria.swiff.ui.state

internal suspend fun deleteManagedGame(
    model: MainViewModel,
    custom: Boolean,
    gameId: String,
    onComplete: (Boolean, String?) -> Unit,
) {
    val outcome = if (!custom) {
        model.container.downloadRepository.deleteGameFiles(gameId)
    } else {
        val entity = model.container.customGameRepository.find(gameId)
        // A custom id with no stored entity counts as success, and no playlist or like cleanup
        // runs.
        if (entity == null) {
            Result.success(Unit)
        } else {
            val deleted = model.container.customGameRepository.delete(entity)
            // A removed custom game is also dropped from playlists and likes
            if (deleted.isSuccess) {
                model.container.playlistRepository.removeGameFromAll(gameId)
                model.container.likeRepository.setLiked(gameId, false)
            }
            deleted
        }
    }
    onComplete(outcome.isSuccess, outcome.exceptionOrNull()?.message)
}
