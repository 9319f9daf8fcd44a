/*
 * Passes a removal Result to onComplete as a success flag and optional error message.
 */
package io.pelnoria.swiff.ui.state

internal class RemoveGamesCompletion(
    private val onComplete: (Boolean, String?) -> Unit,
    private val result: Result<Unit>,
) {
    operator fun invoke() {
        onComplete(result.isSuccess, result.exceptionOrNull()?.message)
    }
}
