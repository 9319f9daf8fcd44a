package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

private suspend fun showNoInternetSnackbar(
    snackbarHostState: SnackbarHostState?,
    noInternet: String,
) {
    // A null host skips the message; otherwise suspends until the snackbar is dismissed.
    snackbarHostState?.showSnackbar(noInternet)
}
