package io.pelnoria.swiff.ui.state

import android.net.Uri

import io.pelnoria.swiff.data.repository.CustomGameImportResult

internal class ImportSwfsCompletion(
    private val onComplete: (Boolean, String?, Boolean, Uri?, Int, Int) -> Unit,
    private val result: Result<CustomGameImportResult>,
    private val import: CustomGameImportResult?,
    private val uris: List<Uri>
) {
    /**
     * Hands on the added count and the total of files read (added plus skipped), both 0 when import
     * is null; the Uri is passed only for a single-file import.
     */
    fun complete() {
        onComplete(
            result.isSuccess,
            result.exceptionOrNull()?.message,
            import?.copiedToSharedFolder == true,
            uris.singleOrNull(),
            import?.added ?: 0,
            import?.let { it.added + it.skipped } ?: 0
        )
    }
}
