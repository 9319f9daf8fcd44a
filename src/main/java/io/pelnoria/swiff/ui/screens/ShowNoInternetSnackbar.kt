/*
 * Shows the no-internet text in a snackbar; a null host state skips it.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

internal suspend fun showNoInternetSnackbar(
    snackbarHostState: SnackbarHostState?,
    noInternet: String,
) {
    snackbarHostState?.showSnackbar(noInternet)
}
