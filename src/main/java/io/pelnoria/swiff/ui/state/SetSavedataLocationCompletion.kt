/*
 * Passes a stored Result to a callback as a success flag and the exception message, which is null
 * on success.
 */
package io.pelnoria.swiff.ui.state

import kotlin.Result

class SetSavedataLocationCompletion(
    private val onComplete: (success: Boolean, message: String?) -> Unit,
    private val result: Result<*>
) {
    fun invoke() {
        val success = result.isSuccess
        val message = result.exceptionOrNull()?.message
        onComplete(success, message)
    }
}
