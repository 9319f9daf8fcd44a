/*
 * Shows a snackbar after an export: the success text, else the given error or the fallback failure
 * text; a null host shows nothing.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

private suspend fun showExportSnackbar(
    snackbarHostState: SnackbarHostState?,
    exportSuccess: Boolean,
    layoutExported: String,
    exportError: String?,
    layoutExportFailed: String,
) {
    if (snackbarHostState == null) return
    val msg = when {
        exportSuccess -> layoutExported
        else -> exportError ?: layoutExportFailed
    }
    snackbarHostState.showSnackbar(msg)
}
