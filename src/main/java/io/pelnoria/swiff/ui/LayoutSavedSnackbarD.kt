/*
 * Shows the layout-saved text in a snackbar, doing nothing when the host is null.
 */
package io.pelnoria.swiff.ui

import androidx.compose.material3.SnackbarHostState

private suspend fun showLayoutSavedSnackbarD(snackbarHostState: SnackbarHostState?, layoutSaved: String) {
    snackbarHostState?.showSnackbar(layoutSaved)
}
