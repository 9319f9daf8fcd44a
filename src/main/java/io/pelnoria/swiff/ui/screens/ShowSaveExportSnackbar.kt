/*
 * Shows a snackbar after a save file export: the success text, or else the error or a fallback
 * failure text.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

private suspend fun showSaveExportSnackbar(
    snackbarHostState: SnackbarHostState?,
    success: Boolean,
    savefilesExported: String,
    error: String?,
    savefilesExportFailed: String,
) {
    snackbarHostState?.showSnackbar(
        if (success) {
            savefilesExported
        } else {
            // Only a null error falls back to the fixed failure text.
            error ?: savefilesExportFailed
        },
    )
}
