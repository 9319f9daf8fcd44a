/*
 * Reports the outcome of a save file import in a snackbar if a host state is given.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

suspend fun showSavefilesImportResultSnackbar(
  snackbarHostState: SnackbarHostState?,
  success: Boolean,
  savefilesImported: String,
  error: String?,
  savefilesImportFailed: String
) {
  // A failure with a null error falls back to the fixed failure text.
  val message = if (success) savefilesImported else error ?: savefilesImportFailed
  snackbarHostState?.showSnackbar(message = message)
}
