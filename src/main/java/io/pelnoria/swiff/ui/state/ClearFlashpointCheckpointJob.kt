/*
 * Runs the checkpoint clear and partial-catalog wipe on the IO dispatcher, then reports success
 * and any error message to the callback.
 */
package io.pelnoria.swiff.ui.state

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainViewModel.clearFlashpointCheckpointJob(onComplete: (Boolean, String?) -> Unit) {
    val result = withContext(Dispatchers.IO) {
        clearFlashpointCheckpointWipe()
    }
    onComplete(result.isSuccess, result.exceptionOrNull()?.message)
}
