/*
 * Passes a result's success flag and its error message, if any, to a callback.
 */
package io.pelnoria.swiff.ui.state

fun clearFrontendSyncFoldersReport(onComplete: (Boolean, String?) -> Unit, result: Result<Unit?>) {
    onComplete(result.isSuccess, result.exceptionOrNull()?.message)
}
