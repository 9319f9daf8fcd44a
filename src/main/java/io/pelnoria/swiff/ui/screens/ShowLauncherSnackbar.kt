/*
 * Suspends while the message shows as a snackbar; a null host skips it.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

suspend fun showLauncherSnackbar(snackbarHostState: SnackbarHostState?, message: String) {
    snackbarHostState?.showSnackbar(message)
}
