/*
 * Turns an import Result into a success flag plus the failure's message, which is null on success.
 */
package io.pelnoria.swiff.ui.state

internal fun reportImportResult(
    result: Result<Unit>,
    onComplete: (success: Boolean, error: String?) -> Unit,
) {
    onComplete(result.isSuccess, result.exceptionOrNull()?.message)
}
