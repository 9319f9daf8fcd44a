package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

/**
 * Shows an error Snackbar with the exception message, falling back to the given message.
 * Does nothing when snackbarHostState is null.
 */
internal suspend fun showFrontendExportFailedSnackbar(
    snackbarHostState: SnackbarHostState?,
    error: Throwable,
    frontendExportFailedMessage: String,
) {
    // Only a null exception message falls back; any non-null message, even blank, wins.
    snackbarHostState?.showSnackbar(error.message ?: frontendExportFailedMessage)
}
