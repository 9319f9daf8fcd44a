/*
 * Reports failure in a snackbar by formatting the savedata_move_failed string with the permission
 * result's exception message, or with a fallback when the result holds no exception.
 */
package io.pelnoria.swiff.ui.screens

import android.content.res.Resources
import android.net.Uri

import androidx.compose.material3.SnackbarHostState

import io.pelnoria.swiff.R

private suspend fun showSavedataFailureSnackbar(
    snackbarHostState: SnackbarHostState?,
    resources: Resources,
    permission: Result<Uri>
) {
    snackbarHostState?.showSnackbar(resources.getString(R.string.savedata_move_failed, permission.exceptionOrNull()?.message ?: ""))
}
