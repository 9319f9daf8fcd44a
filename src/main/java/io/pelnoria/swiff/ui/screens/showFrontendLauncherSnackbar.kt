/*
 * Shows the connected text in a snackbar on success, otherwise the error text; with no host it
 * does nothing.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

private suspend fun showFrontendLauncherSnackbar(
    snackbarHostState: SnackbarHostState?,
    success: Boolean,
    folderConnected: String,
    error: String?
) {
    snackbarHostState?.showSnackbar(if (success) folderConnected else error ?: "")
}
