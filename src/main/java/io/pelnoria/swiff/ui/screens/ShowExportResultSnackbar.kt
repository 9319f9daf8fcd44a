/*
 * Shows layoutExported on success; otherwise error, or layoutExportFailed when error is null; a
 * null host shows nothing.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

internal suspend fun showExportResultSnackbar(
    snackbarHostState: SnackbarHostState?,
    success: Boolean,
    layoutExported: String,
    error: String?,
    layoutExportFailed: String,
) {
    snackbarHostState?.showSnackbar(if (success) layoutExported else error ?: layoutExportFailed)
}
