/*
 * Reports the outcome of a save file export in a snackbar if a host state is given.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.material3.SnackbarHostState

suspend fun showSavefilesExportResultSnackbar(
  snackbarHostState: SnackbarHostState?,
  success: Boolean,
  savefilesExported: String,
  error: String?,
  savefilesExportFailed: String
) {
  // A failure with a null error falls back to the fixed failure text.
  val message = if (success) savefilesExported else error ?: savefilesExportFailed
  snackbarHostState?.showSnackbar(message = message)
}
