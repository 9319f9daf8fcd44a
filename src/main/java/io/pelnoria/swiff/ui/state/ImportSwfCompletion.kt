/*
 * Forwards one SWF import outcome, with its source Uri, to the callback.
 */
package io.pelnoria.swiff.ui.state

import android.net.Uri

import io.pelnoria.swiff.data.repository.CustomGameImportResult

internal class ImportSwfCompletion(
    private val onComplete: (Boolean, String?, Boolean, Uri) -> Unit,
    private val result: Result<CustomGameImportResult>,
    private val uri: Uri
) {
    fun complete() {
        // A failed result gives null here, which == true turns into false.
        val copiedToSharedFolder = result.getOrNull()?.copiedToSharedFolder == true
        onComplete(result.isSuccess, result.exceptionOrNull()?.message, copiedToSharedFolder, uri)
    }
}
