package io.pelnoria.swiff.ui.state

import kotlinx.coroutines.CoroutineScope

private class RemoveFromPlaylistCompletion(
    private val onComplete: (Boolean, String?) -> Unit,
    private val result: Result<Unit>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The callback gets the result's success flag and, on failure, a message that may be null.
        onComplete(result.isSuccess, result.exceptionOrNull()?.message)
    }
}
