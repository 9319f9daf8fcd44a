package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

private suspend fun showNewgroundsUpdateSnackbar(
    snackbarHostState: SnackbarHostState?,
    updated: Boolean?,
    newgroundsUpdated: String,
    newgroundsUpToDate: String,
    error: String?,
) {
    snackbarHostState?.showSnackbar(
        when (updated) {
            true -> newgroundsUpdated
            false -> newgroundsUpToDate
            // A null result shows the error, or an empty message when none is given.
            null -> error ?: ""
        },
    )
}
