package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

/**
 * Shows a success or error Snackbar after the delete-game operation completes.
 * Does nothing when snackbarHostState is null.
 */
internal suspend fun showGameDeleteResultSnackbar(
    snackbarHostState: SnackbarHostState?,
    success: Boolean,
    gameDeletedMessage: String,
    error: String?,
) {
    // The elvis binds only to the else branch, so a success never reads error.
    snackbarHostState?.showSnackbar(if (success) gameDeletedMessage else error ?: "")
}
