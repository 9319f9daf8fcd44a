/*
 * Shows a snackbar with the outcome of a delete. The two overloads differ only in what they show
 * on failure. Neither shows anything when the host state is null.
 */
package io.pelnoria.swiff.ui.screens

import android.content.res.Resources

import androidx.compose.material3.SnackbarHostState

import io.pelnoria.swiff.R

suspend fun showDeleteResultSnackbar(
  snackbarHostState: SnackbarHostState?,
  success: Boolean,
  gameDeleted: String,
  error: String?
) {
  // A failure with a null error shows an empty message.
  val message = if (success) gameDeleted else error ?: ""
  snackbarHostState?.showSnackbar(message = message)
}

suspend fun showDeleteResultSnackbar(
    snackbarHostState: SnackbarHostState?,
    success: Boolean,
    originalDeleted: String,
    error: String?,
    resources: Resources,
) {
    val message =
        if (success) {
            originalDeleted
        } else {
            // A null error falls back to the fixed delete-failed string resource.
            error ?: resources.getString(R.string.delete_original_swf_failed)
        }
    snackbarHostState?.showSnackbar(message)
}
