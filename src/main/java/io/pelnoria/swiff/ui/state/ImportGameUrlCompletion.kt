/*
 * Unpacks a URL queue result into the success flag, failure message and warning that the callback
 * takes.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.repository.CustomUrlQueueResult

internal class ImportGameUrlCompletion(
    private val onComplete: (Boolean, String?, String?) -> Unit,
    private val result: Result<CustomUrlQueueResult>
) {
    fun complete() {
        onComplete(result.isSuccess, result.exceptionOrNull()?.message, result.getOrNull()?.warning)
    }
}
