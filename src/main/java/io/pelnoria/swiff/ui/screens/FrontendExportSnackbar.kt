package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

/**
 * Shows a success Snackbar after Frontend export completes.
 * Does nothing when snackbarHostState is null.
 */
internal suspend fun showFrontendExportSnackbar(
    snackbarHostState: SnackbarHostState?,
    frontendExportedMessage: String,
) {
    // Suspends until the Snackbar is dismissed, so the export caller resumes afterwards.
    snackbarHostState?.showSnackbar(frontendExportedMessage)
}
