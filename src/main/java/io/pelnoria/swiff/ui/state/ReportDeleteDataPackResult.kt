/*
 * Hands a data pack deletion result to the callback as success flag and message.
 */
package io.pelnoria.swiff.ui.state

internal fun reportDeleteDataPackResult(
    onComplete: (Boolean, String?) -> Unit,
    result: Result<Unit>,
) {
    onComplete(result.isSuccess, result.exceptionOrNull()?.message)
}
