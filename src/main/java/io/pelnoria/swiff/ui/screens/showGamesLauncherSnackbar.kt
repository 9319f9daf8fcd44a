/*
 * Shows the permission result's exception message in a snackbar, or the fallback when the result
 * holds no exception; a null host skips it.
 */
package io.pelnoria.swiff.ui.screens

import android.net.Uri

import androidx.compose.material3.SnackbarHostState

private suspend fun showGamesLauncherSnackbar(
    snackbarHostState: SnackbarHostState?,
    permission: kotlin.Result<Uri>
) {
    snackbarHostState?.showSnackbar(permission.exceptionOrNull()?.message ?: "")
}
