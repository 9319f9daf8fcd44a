package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

/**
 * Shows whether the layout was added or was already present.
 */
internal suspend fun showLayoutSnackbar(
    snackbarHostState: SnackbarHostState?,
    added: Boolean,
    layoutAdded: String,
    layoutAlreadyAdded: String,
) {
    // With no host state, nothing is shown and the call returns without suspending.
    snackbarHostState?.showSnackbar(
        if (added) layoutAdded else layoutAlreadyAdded,
    )
}
