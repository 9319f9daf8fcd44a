package io.pelnoria.swiff.ui.state

/**
 * Passes a Result to onComplete as a success flag and exception message, null on success.
 */
private suspend fun deleteOriginalSwfComplete(onComplete: (Boolean, String?) -> Unit, result: Result<Unit>) = onComplete(result.isSuccess, result.exceptionOrNull()?.message)
