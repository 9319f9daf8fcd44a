package io.pelnoria.swiff.ui.state

/**
 * Reports a Result to onComplete as isSuccess plus the exception message, which is null when it
 * succeeded.
 */
internal suspend fun deletePlaylistComplete(onComplete: (Boolean, String?) -> Unit, result: Result<Unit>) = onComplete(result.isSuccess, result.exceptionOrNull()?.message)
