/*
 * Suspends while a snackbar shows the error or its fallback; a null host skips the call.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

private suspend fun showLibraryErrorSnackbarAlt(
    snackbarHostState: SnackbarHostState?,
    error: String?
) {
    snackbarHostState?.showSnackbar(message = error ?: "")
}
