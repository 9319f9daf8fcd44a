/*
 * Shows the update notice for an indefinite time with no dismiss button, so it stays until its
 * action is taken or something else dismisses it.
 */
package io.pelnoria.swiff.ui

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult

suspend fun showUpdateNoticeSnackbar(
    hostState: SnackbarHostState,
    updateNoticeMessage: String,
    goToSettings: String,
    openOverlay: (String) -> Unit
) {
    val result = hostState.showSnackbar(
        message = updateNoticeMessage,
        actionLabel = goToSettings,
        withDismissAction = false,
        duration = SnackbarDuration.Indefinite
    )
    // Only the action opens the settingsLibrary overlay; any other dismissal returns without doing
    // anything.
    if (result == SnackbarResult.ActionPerformed) {
        openOverlay("settingsLibrary")
    }
}
