/*
 * Shows a snackbar after a save file import: the success text, or else the error or a fallback
 * failure text.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

private suspend fun showSaveImportSnackbar(
    snackbarHostState: SnackbarHostState?,
    success: Boolean,
    savefilesImported: String,
    error: String?,
    savefilesImportFailed: String,
) {
    snackbarHostState?.showSnackbar(
        if (success) {
            savefilesImported
        } else {
            // Only a null error falls back to the fixed failure text.
            error ?: savefilesImportFailed
        },
    )
}
