/*
 * Shows error, or layoutImportFailed when error is null; suspends while shown, and a null host
 * shows nothing.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

internal suspend fun showImportFailureSnackbar(
    snackbarHostState: SnackbarHostState?,
    error: String?,
    layoutImportFailed: String,
) {
    snackbarHostState?.showSnackbar(error ?: layoutImportFailed)
}
