/*
 * Suspends until the snackbar showing the message is dismissed.
 */
package io.pelnoria.swiff.ui

import androidx.compose.material3.SnackbarHostState

suspend fun showAppShellSnackbar(
    snackbarHostState: SnackbarHostState,
    message: String
) {
    snackbarHostState.showSnackbar(message)
}
