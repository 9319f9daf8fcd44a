/*
 * Passes the stored Result to the callback as its success flag and the failure's message, or null
 * when it succeeded.
 */
package io.pelnoria.swiff.ui.state

import kotlinx.coroutines.CoroutineScope

internal class AddGamesReporter(
    private val onComplete: (Boolean, String?) -> Unit,
    private val result: Result<Any?>,
) {

    operator fun invoke(scope: CoroutineScope) {
        onComplete(result.isSuccess, result.exceptionOrNull()?.message)
    }
}
