/*
 * Shows one snackbar: the connected text when success is true, otherwise the error or its fallback
 * when the error is null.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

private suspend fun showLibraryConnectSnackbar(
    snackbarHostState: SnackbarHostState?,
    success: Boolean,
    folderConnected: String,
    error: String?
) {
    snackbarHostState?.showSnackbar(
        if (success) folderConnected else error ?: ""
    )
}
