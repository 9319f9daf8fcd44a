package io.pelnoria.swiff.ui.state

/**
 * Forwards the frontend sync folder result and its error message to [onComplete].
 */
internal suspend fun frontendSyncFolderCompletion(
    onComplete: (Boolean, String?) -> Unit,
    result: Result<kotlin.Unit>,
) {
    // The message is null on success, and also on failure when the exception carries none.
    onComplete(result.isSuccess, result.exceptionOrNull()?.message)
}
