/*
 * On success it shows customGameAdded; otherwise it shows the error, or an empty message when the
 * error is null. A null host shows nothing.
 */
package io.pelnoria.swiff.ui

import androidx.compose.material3.SnackbarHostState

suspend fun showAppScaffoldSnackbar(
    snackbarHostState: SnackbarHostState?,
    success: Boolean,
    customGameAdded: String,
    error: String?
) {
    snackbarHostState?.showSnackbar(
        if (success) customGameAdded else error.orEmpty()
    )
}
