package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

/** Shows a Snackbar with the result of a Newgrounds update; null means the update failed. */
internal suspend fun showNewgroundsUpdateSnackbar(
    snackbarHostState: SnackbarHostState?,
    updated: Boolean?,
    newgroundsUpdatedMessage: String,
    newgroundsUpToDateMessage: String,
    errorMessage: String?,
) {
    snackbarHostState?.showSnackbar(
        when (updated) {
            true -> newgroundsUpdatedMessage
            false -> newgroundsUpToDateMessage
            null -> errorMessage ?: ""
        },
    )
}
