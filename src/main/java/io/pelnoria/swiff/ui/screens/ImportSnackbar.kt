/*
 * Shows a snackbar after an import: the success text, else the error or the fallback failure text;
 * with a null host nothing is shown.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

private suspend fun showImportSnackbar(
    snackbarHostState: SnackbarHostState?,
    importSuccess: Boolean,
    layoutImported: String,
    importError: String?,
    layoutImportFailed: String,
) {
    snackbarHostState?.showSnackbar(
        when {
            importSuccess -> layoutImported
            else -> importError ?: layoutImportFailed
        },
    )
}
