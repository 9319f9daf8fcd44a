/*
 * Passes a Unit result to the callback as a success flag and failure message.
 */
package io.pelnoria.swiff.ui.state

internal class MainViewModelImportLayout11(
    private val onComplete: (Boolean, String?) -> Unit,
    private val result: Result<Unit>
) {
    fun complete() {
        onComplete(result.isSuccess, result.exceptionOrNull()?.message)
    }
}
