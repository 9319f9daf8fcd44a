package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

/**
 * Suspends while showSnackbar shows the message until the snackbar is dismissed. With no host it
 * returns at once.
 */
internal suspend fun showCompleteSnackbar(state: SnackbarHostState?, error: String?) {
    state?.showSnackbar(error ?: "")
}
