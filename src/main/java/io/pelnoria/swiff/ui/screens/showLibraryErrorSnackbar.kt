/*
 * Shows the error, or its fallback when null, in a snackbar if a host exists.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

private suspend fun showLibraryErrorSnackbar(
    snackbarHostState: SnackbarHostState?,
    error: String?
) {
    snackbarHostState?.showSnackbar(message = error ?: "")
}
