package io.pelnoria.swiff.ui.state

import kotlinx.coroutines.CoroutineScope

private class CreatePlaylistAndAddCompletion(
    private val onComplete: (Boolean, String?) -> Unit,
    private val result: Result<Unit>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Success gives a null message; a failure can also give null.
        onComplete(result.isSuccess, result.exceptionOrNull()?.message)
    }
}
