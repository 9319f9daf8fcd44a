package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

/**
 * Shows a Snackbar after the link has been copied to clipboard.
 * Does nothing when snackbarHostState is null.
 */
internal suspend fun showGameLinkCopiedSnackbar(
    snackbarHostState: SnackbarHostState?,
    gameLinkCopiedMessage: String,
) {
    // The caller's coroutine stays suspended until this Snackbar is dismissed.
    snackbarHostState?.showSnackbar(gameLinkCopiedMessage)
}
