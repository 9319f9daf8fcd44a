/*
 * Passes a stored Result to onComplete as a success flag plus any failure message.
 */
package io.pelnoria.swiff.ui.state

internal class PlaylistUpdateCallback(
    private val onComplete: (Boolean, String?) -> Unit,
    private val result: Result<Any?>
) {
    fun execute() {
        onComplete(result.isSuccess, result.exceptionOrNull()?.message)
    }
}
