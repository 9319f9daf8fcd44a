/*
 * Shows the message on the given snackbar host and suspends until it closes; a null host does
 * nothing.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

suspend fun showLibrarySnackbar(snackbarHostState: SnackbarHostState?, message: String) {
    snackbarHostState?.showSnackbar(message)
}
