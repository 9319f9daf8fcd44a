/*
 * Splits a read Result into the imported layout, which is null on failure, and the failure's
 * message, which is null on success.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.repository.ImportedLayout

internal fun reportReadResult(
    result: Result<ImportedLayout>,
    onComplete: (layout: ImportedLayout?, error: String?) -> Unit,
) {
    onComplete(result.getOrNull(), result.exceptionOrNull()?.message)
}
