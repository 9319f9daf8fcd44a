package io.pelnoria.swiff.ui.state

/**
 * Forwards a Result's success flag and any exception message to onComplete.
 */
internal suspend fun exportPlaylistComplete(onComplete: (Boolean, String?) -> Unit, result: Result<Unit>) = onComplete(result.isSuccess, result.exceptionOrNull()?.message)
