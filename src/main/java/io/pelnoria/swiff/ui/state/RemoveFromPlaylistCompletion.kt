/*
 * Passes a Result to onComplete as a success flag and the failure's message.
 */
package io.pelnoria.swiff.ui.state

private fun removeFromPlaylistCompletion(
    onComplete: (success: Boolean, error: String?) -> Unit,
    result: kotlin.Result<Unit>,
) {
    onComplete(result.isSuccess, result.exceptionOrNull()?.message)
}
