/*
 * Shows layoutImported on success; otherwise error, or layoutImportFailed when error is null; a
 * null host shows nothing.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

internal suspend fun showImportResultSnackbar(
    snackbarHostState: SnackbarHostState?,
    success: Boolean,
    layoutImported: String,
    error: String?,
    layoutImportFailed: String,
) {
    snackbarHostState?.showSnackbar(if (success) layoutImported else error ?: layoutImportFailed)
}
