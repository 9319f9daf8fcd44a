/*
 * Converts a layout-read Result into one onComplete call, passing the layout or null and the
 * failure message or null.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.repository.ImportedLayout

internal class ReadLayoutCompletion(
    private val onComplete: (ImportedLayout?, String?) -> Unit,
    private val result: Result<ImportedLayout>,
) {
    operator fun invoke() {
        // On failure the layout is null, and the message may also be null when the exception has
        // none.
        val layout = result.getOrNull().takeIf { result.isSuccess }
        val errorMessage = result.exceptionOrNull()?.message
        onComplete(layout, errorMessage)
    }
}
