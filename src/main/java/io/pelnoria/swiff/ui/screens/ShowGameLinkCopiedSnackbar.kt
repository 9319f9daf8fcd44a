package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

private suspend fun showGameLinkCopiedSnackbar(
    snackbarHostState: SnackbarHostState?,
    gameLinkCopied: String,
) {
    // Does nothing without a host; otherwise suspends until the snackbar is dismissed.
    snackbarHostState?.showSnackbar(gameLinkCopied)
}
