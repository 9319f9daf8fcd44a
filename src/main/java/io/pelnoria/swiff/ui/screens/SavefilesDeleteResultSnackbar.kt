package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

/**
 * Shows a success or error Snackbar after the delete-savefiles operation completes.
 * Does nothing when snackbarHostState is null.
 */
internal suspend fun showSavefilesDeleteResultSnackbar(
    snackbarHostState: SnackbarHostState?,
    success: Boolean,
    savefilesDeletedMessage: String,
    error: String?,
) {
    // showSnackbar suspends until the Snackbar is dismissed, so the calling coroutine resumes only
    // afterwards.
    snackbarHostState?.showSnackbar(if (success) savefilesDeletedMessage else error ?: "")
}
