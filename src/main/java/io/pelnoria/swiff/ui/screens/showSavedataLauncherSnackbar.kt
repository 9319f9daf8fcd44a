/*
 * Shows the connected text in a snackbar on success; otherwise it formats the savedata_move_failed
 * string with the error or a fallback. The call suspends until the snackbar is dismissed.
 */
package io.pelnoria.swiff.ui.screens

import android.content.res.Resources

import androidx.compose.material3.SnackbarHostState

import io.pelnoria.swiff.R

private suspend fun showSavedataLauncherSnackbar(
    snackbarHostState: SnackbarHostState?,
    success: Boolean,
    folderConnected: String,
    resources: Resources,
    error: String?
) {
    snackbarHostState?.showSnackbar(
        if (success) folderConnected else resources.getString(
            R.string.savedata_move_failed,
            error ?: ""
        )
    )
}
