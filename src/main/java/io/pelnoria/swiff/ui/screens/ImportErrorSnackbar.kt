/*
 * Shows the import error, or the fallback text if it is null, in a snackbar; a null host shows
 * nothing.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

private suspend fun showImportErrorSnackbar(
    snackbarHostState: SnackbarHostState?,
    importError: String?,
    layoutImportFailed: String,
) {
    snackbarHostState?.showSnackbar(importError ?: layoutImportFailed)
}
