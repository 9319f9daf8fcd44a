package io.pelnoria.swiff.ui.state

import kotlinx.coroutines.CoroutineScope

/**
 * Reports the outcome; on failure the message is null when the exception carries none.
 */
private class AddToPlaylistCompletion(
    private val onComplete: (Boolean, String?) -> Unit,
    private val result: Result<Unit>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        onComplete(result.isSuccess, result.exceptionOrNull()?.message)
    }
}
